/*
 * Shows the terminal screen for a failed identity verification as Compose content inside a
 * fragment. The failure's title and detail come from a JSON string in the fragment arguments,
 * which identityVerificationFailureResponse() decodes again on every call. A back press, the
 * navigation click and the major button all leave the SDK through customerExitSdk with that
 * decoded response. The tertiary button goes to the customer service screen instead. Theme, colors
 * and night mode are read from entries in the shared ingoApplicationState map.
 */
package com.renvilio.sdk.android.ux.feature.identity_verification_failed

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.isNightMode
import com.renvilio.sdk.android.ux.viewprovider.TerminalScreenViewProvider
import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationFailureResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.json
import kotlinx.serialization.decodeFromString

internal class IdentityVerificationFailedFragment : SdkComposeFragment() {

    override fun screenName(): String = "KYCFailure"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed; enabled from the start, it
        // replaces the default back-stack pop with an SDK exit.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    customerExitSdk(
                        "IDENTITY_VERIFICATION_FAILURE",
                        null,
                        identityVerificationFailureResponse()
                    )
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // The AppCompatDelegate and IngoBaseConfiguration entries are cast with as, so
                // each must already be stored in ingoApplicationState under its class key.
                IngoSdkMaterialTheme(ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate) {
                    val theme = (ingoApplicationState[IngoBaseConfiguration::class] as IngoBaseConfiguration).theme
                    // Title and detail each trigger a separate decode of the same argument string.
                    val title = identityVerificationFailureResponse().title
                    val detail = identityVerificationFailureResponse().detail

                    @DrawableRes val icon = R.drawable.ic_failure_status
                    // Chooses the dark or light palette from the delegate's night mode and parses
                    // its errorColor string; Color.parseColor accepts forms such as "#D32F2F" and
                    // throws IllegalArgumentException otherwise.
                    @ColorInt val iconTint = Color.parseColor(
                        (if (isNightMode(ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate)) theme.dark else theme.light).errorColor
                    )

                    val secondaryActionText = getString(R.string.ingo_done)
                    val tertiaryActionText = getString(R.string.ingo_customer_support)

                    // Keyed on the fragment, so the same lambda instance survives recompositions;
                    // it records the navigation press before exiting.
                    val onPrimaryActionClick = remember(this@IdentityVerificationFailedFragment) {
                        {
                            trackNavigationPressed()
                            customerExitSdk(
                                "IDENTITY_VERIFICATION_FAILURE",
                                null,
                                identityVerificationFailureResponse()
                            )
                        }
                    }

                    // Exits exactly like the navigation click, but without recording a tracking
                    // event.
                    val onSecondaryActionClick = remember(this@IdentityVerificationFailedFragment) {
                        {
                            customerExitSdk(
                                "IDENTITY_VERIFICATION_FAILURE",
                                null,
                                identityVerificationFailureResponse()
                            )
                        }
                    }

                    // Not wrapped in remember, so a new lambda is created on each recomposition;
                    // it records the support press, then follows the same action id that the
                    // Directions class exposes.
                    val onTertiaryActionClick = {
                        trackCustomerSupportPressed()

                        findNavController().navigate(R.id.action_identityVerificationFailedFragment_to_customerServiceFragment)
                    }

                    TerminalScreenViewProvider(
                        title = title,
                        details = detail,
                        navigationClick = onPrimaryActionClick,
                        majorButtonText = secondaryActionText,
                        majorButtonAction = onSecondaryActionClick,
                        tertiaryButtonText = tertiaryActionText,
                        tertiaryButtonAction = onTertiaryActionClick,
                        imageResourceId = icon,
                        imageResourceColorTint = iconTint,
                    ).View()
                }
            }
        }
    }

    /**
     * Looks up the JSON under KEY_IDENTITY_VERIFICATION_FAILURE_RESPONSE and decodes it with the
     * shared json instance; nothing is cached between calls.
     */
    private fun identityVerificationFailureResponse(): IdentityVerificationFailureResponse {
        return json.decodeFromString<IdentityVerificationFailureResponse>(
                arguments?.getString("KEY_IDENTITY_VERIFICATION_FAILURE_RESPONSE") ?: ""
        )
    }
}
