/*
 * Shows the terminal success screen after identity documents were uploaded. The title and details
 * come from the arguments that CaptureIdentityDocumentsFragment sets under the title and details
 * keys, with empty text when either key is absent. Every way out (Done, the navigation X and the
 * hardware back button) calls customerExitSdk with this screen's module name, so the capture
 * screen cannot be reached again.
 */
package com.renvilio.sdk.android.ux.feature.manual_verification

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.IngoSdkComposables
import com.renvilio.sdk.android.ux.viewprovider.TerminalScreenViewProvider

/**
 * Terminal screen after the identity documents were uploaded: the server's title and details
 * (arguments "title" and "details"). Done, X and back exit the SDK.
 */
class IdentityDocumentsUploadedFragment : SdkComposeFragment() {

    override fun screenName(): String = "KYCDocumentsUploaded"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enabled callback, tied to this fragment's lifecycle, replaces the default pop, so
        // back exits the SDK instead of returning to the upload screen.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                customerExitSdk(MODULE)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Unlike X and back, the Done action records no tracking event before it exits.
                TerminalScreenViewProvider(
                    title = arguments?.getString(title) ?: "",
                    details = arguments?.getString(details) ?: "",
                    navigationClick = {
                        trackNavigationPressed()
                        customerExitSdk(MODULE)
                    },
                    majorButtonText = getString(R.string.ingo_done),
                    majorButtonAction = { customerExitSdk(MODULE) },
                    imageResourceId = R.drawable.ic_success_status_icon,
                    imageResourceColorTint = Color.parseColor(IngoSdkComposables().currentTheme().secondaryColor),
                ).View()
            }
        }

    private companion object {
        /**
         * This is the module name passed to every exit from this screen.
         */
        const val MODULE = "IDENTITY_DOCUMENTS_UPLOADED"
    }
}
