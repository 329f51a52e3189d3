/*
 * Shows the terminal screen for an identity verification still under review, built from a server
 * response that arrives as a JSON string argument and is decoded whenever it is needed. The
 * decoded response supplies the title and detail text. It is also handed to customerExitSdk when
 * the customer leaves by Done, the navigation X or the hardware back button. Customer support is
 * the only action that navigates on instead of exiting.
 */
package com.renvilio.sdk.android.ux.feature.identity_verification_in_progress

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.IngoSdkComposables
import com.renvilio.sdk.android.ux.viewprovider.TerminalScreenViewProvider
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationInProgressErrorResponse
import com.renvilio.sdk.kotlin.ux.json

/**
 * Terminal screen: the customer's identity documents are being reviewed. Done, X and back exit
 * with the server's response mapped to the result.
 */
class IdentityVerificationInProgressFragment : SdkComposeFragment() {

    override fun screenName(): String = "KYCInProgress"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // OnBackPressedCallback(true) starts enabled and is bound to this fragment's lifecycle.
        // While this screen is shown it takes back presses ahead of the default pop, so back
        // leaves the SDK instead of returning to the previous destination.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Tracking runs first so the event is recorded before doExit starts leaving the
                // SDK.
                trackHardwareBackButton()
                doExit()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // response() is called once for the title and again for the detail, so the
                // argument string is parsed twice on each composition.
                TerminalScreenViewProvider(
                    title = response().title,
                    details = response().detail,
                    navigationClick = {
                        trackNavigationPressed()
                        doExit()
                    },
                    majorButtonText = getString(R.string.ingo_done),
                    majorButtonAction = ::doExit,
                    tertiaryButtonText = getString(R.string.ingo_customer_support),
                    tertiaryButtonAction = {
                        trackCustomerSupportPressed()
                        findNavController().navigate(R.id.action_identityVerificationInProgressFragment_to_customerServiceFragment)
                    },
                    imageResourceId = R.drawable.ic_question_status_icon,
                    imageResourceColorTint = Color.parseColor(IngoSdkComposables().currentTheme().secondaryColor),
                ).View()
            }
        }

    /**
     * Done, X and back all end here, so every exit from this screen reports the same module name
     * and the same decoded response.
     */
    private fun doExit() = customerExitSdk("IDENTITY_VERIFICATION_IN_PROGRESS", null, response())

    /**
     * Reads the JSON that SdkAuthorizationFragment stores under this key when authorization fails
     * with IdentityVerificationInProgressErrorResponse. Nothing is cached, so each call decodes
     * the string again with the shared json instance.
     */
    private fun response(): IdentityVerificationInProgressErrorResponse = json.decodeFromString(
        IdentityVerificationInProgressErrorResponse.serializer(),
        arguments?.getString("KEY_IDENTITY_VERIFICATION_IN_PROGRESS") ?: ""
    )
}
