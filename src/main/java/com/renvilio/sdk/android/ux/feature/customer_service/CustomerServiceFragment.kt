/*
 * Reads the customer service configuration from the UX state on each composition. It turns the
 * provider's three buttons into implicit intents: a dial intent with a tel: URI, a view intent
 * with the chat URL and a send-to intent with a mailto: URI. The navigation icon pops the back
 * stack; no back callback is registered here.
 */
package com.renvilio.sdk.android.ux.feature.customer_service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.CustomerServiceFragmentViewProvider
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Customer service: opens the live chat page, a new email or the dialer with the configured
 * channels. Back returns to the previous screen.
 */
class CustomerServiceFragment : SdkComposeFragment() {

    override fun screenName(): String = "CustomerService"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Null when no configuration response is held; the chat URL then falls back to an
                // empty string.
                val support = (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()?.customerServiceConfiguration
                CustomerServiceFragmentViewProvider(
                    headerIconDrawableRes = R.drawable.ic_question_status_icon,
                    onCallClicked = { open(Intent.ACTION_DIAL, "tel:${support?.phoneSupport?.number}") },
                    onLiveChatClicked = { open(Intent.ACTION_VIEW, support?.chatSupport?.url ?: "") },
                    onEmailUsClicked = { open(Intent.ACTION_SENDTO, "mailto:${support?.emailSupport?.email}") },
                    onNavigationClicked = {
                        trackNavigationPressed()
                        findNavController().popBackStack()
                    },
                ).View()
            }
        }

    private fun open(action: String, uri: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        startActivity(Intent(action, Uri.parse(uri)))
    }
}
