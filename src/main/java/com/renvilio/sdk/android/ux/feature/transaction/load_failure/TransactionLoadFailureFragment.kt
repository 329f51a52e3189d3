/*
 * Shows a full-screen transaction load failure message built in Compose and routes every way out
 * of it to one SDK exit. The error response arrives as a JSON string in the fragment arguments and
 * is decoded by loadFailedResponse() on each use. That decoded response supplies the on-screen
 * title and detail and is also passed to the exit call. Back press, the navigation icon and the
 * Done button all end in doExit(), while the support button navigates to the customer service
 * screen.
 */
package com.renvilio.sdk.android.ux.feature.transaction.load_failure

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.isNightMode
import com.renvilio.sdk.android.ux.viewprovider.TerminalScreenViewProvider
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionLoadFailureErrorResponse
import com.renvilio.sdk.kotlin.ux.IngoSdkTheme
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.json

/**
 * Terminal screen shown when a transaction fails to load
 */
class TransactionLoadFailureFragment : SdkComposeFragment() {

    override fun screenName(): String = SCREEN_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so it intercepts back only while the
        // fragment is started and is dropped on destroy; enabled from the start, it replaces the
        // default pop with tracking plus exit.
        requireActivity().onBackPressedDispatcher.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                doExit()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            // The theme and the night-mode check both read the AppCompatDelegate kept in
            // ingoApplicationState; the cast fails if that entry is absent or of another type.
            IngoSdkMaterialTheme(delegate = ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate) {

                val theme = ingoApplicationState[IngoSdkTheme::class] as IngoSdkTheme

                // The click lambdas are wrapped in remember, keyed on this fragment, so
                // recomposition reuses the same instances; title and detail each trigger a
                // separate decode.
                TerminalScreenViewProvider(
                    title = loadFailedResponse().title,
                    details = loadFailedResponse().detail,
                    majorButtonText = getString(R.string.ingo_done),
                    navigationClick = remember(this@TransactionLoadFailureFragment) {
                        {
                            trackNavigationPressed()
                            doExit()
                        }
                    },
                    majorButtonAction = remember(this@TransactionLoadFailureFragment) {
                        ::doExit
                    },
                    tertiaryButtonText = getString(R.string.ingo_customer_support),
                    tertiaryButtonAction = {
                        trackCustomerSupportPressed()
                        findNavController().navigate(
                            R.id.action_transactionLoadFailureFragment_to_customerServiceFragment
                        )
                    },
                    imageResourceId = R.drawable.ic_alert_status_icon,
                    imageResourceColorTint = if ((ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate).isNightMode()) {
                        // Color.parseColor throws IllegalArgumentException if alertColor is not a
                        // form it accepts, such as #RRGGBB or #AARRGGBB.
                        Color.parseColor(theme.dark.alertColor)
                    } else {
                        Color.parseColor(theme.light.alertColor)
                    },
                    imageContentDescription = context.getString(R.string.ingo_load_failure_content_img_description)
                ).View()
            }
        }
    }

    /**
     * Shared exit for back, the close icon and the Done button; it uses a different screen name
     * string than screenName().
     */
    internal fun doExit() {
        customerExitSdk(
            lastModuleName = "TRANSACTION_LOAD_FAILURE",
            transactionReferenceNumber = transactionReferenceNumberFromArgs,
            errorResponse = loadFailedResponse()
        )
    }

    internal fun loadFailedResponse(): TransactionLoadFailureErrorResponse {
        // Callers rely on the arguments holding a serialized response under this key; orEmpty only
        // turns a missing bundle or entry into an empty string for the decoder.
        val serializedResponse = arguments?.getString("KEY_TRANSACTION_LOAD_FAILURE_RESPONSE").orEmpty()
        return json.decodeFromString(
            TransactionLoadFailureErrorResponse.serializer(), serializedResponse
        )
    }

    private companion object {
        private const val SCREEN_NAME = "TransactionLoadFailure"
    }
}
