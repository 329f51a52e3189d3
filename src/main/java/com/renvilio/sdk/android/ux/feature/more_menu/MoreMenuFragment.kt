/*
 * Shows a menu of secondary pages opened from other screens. History forwards the arguments this
 * fragment received, so whatever context the caller passed reaches the history screen. Terms and
 * privacy open the in-SDK web view with a translated title and a URL built from the configured
 * base URL. Customer support navigates without arguments. No back callback is registered, so
 * hardware back uses the normal navigation pop, just like the X button.
 */
package com.renvilio.sdk.android.ux.feature.more_menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.feature.web_view.WebViewFragment
import com.renvilio.sdk.android.ux.viewprovider.MoreMenuViewProvider
import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Activity and policies: check status (history), the privacy policy, the terms and conditions and
 * customer support. Back returns to the screen that opened it.
 */
class MoreMenuFragment : SdkComposeFragment() {

    override fun screenName(): String = "MoreMenu"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                MoreMenuViewProvider(
                    backClicked = {
                        trackNavigationPressed()
                        findNavController().popBackStack()
                    },
                    historyClicked = { findNavController().navigate(R.id.action_moreMenuFragment_to_transactionHistoryFragment, arguments) },
                    termsAndConditionsClicked = { openPage(R.string.ingo_terms_and_conditions, TERMS_PATH) },
                    privacyPolicyClicked = { openPage(R.string.ingo_privacy_policy, PRIVACY_PATH) },
                    customerServiceClicked = {
                        trackCustomerSupportPressed()
                        findNavController().navigate(R.id.action_moreMenuFragment_to_customerServiceFragment)
                    },
                ).View()
            }
        }

    /**
     * title is a string resource id that is resolved to text here. The URL is plain concatenation
     * with no separator added, so baseUrl must end with a slash for the relative path to join
     * correctly.
     */
    private fun openPage(title: Int, path: String) {
        // The configuration is fetched from ingoApplicationState with an unchecked as cast, which
        // throws if the entry is missing or of another type.
        val baseUrl = (ingoApplicationState[IngoBaseConfiguration::class] as IngoBaseConfiguration).baseUrl
        findNavController().navigate(
            R.id.action_moreMenuFragment_to_webViewFragment,
            bundleOf(WebViewFragment.KEY_WEB_VIEW_TITLE to getString(title), WebViewFragment.KEY_WEB_VIEW_URL to baseUrl + path)
        )
    }

    private companion object {
        /**
         * These paths are relative, with no leading slash, because they are appended directly to
         * baseUrl.
         */
        const val PRIVACY_PATH = "docs/privacy-policy.html"
        const val TERMS_PATH = "docs/terms-and-conditions.html"
    }
}
