/*
 * Shows the configuration's void disclaimer on a terminal screen and submits the transaction
 * through SubmitTransactionViewModelImpl when the customer confirms. Submitting needs fine
 * location. If it is already granted, confirm submits at once. Otherwise confirm launches the
 * permission request registered in onCreate, whose result either submits on grant or shows a
 * message on refusal. A submit response moves on to the in-review screen with the same arguments.
 * renderFailure routes failures to the identity-verification screens, an SDK exit, a location
 * message or a retry.
 */
package com.renvilio.sdk.android.ux.feature.transaction.void_disclaimer_submit

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.FailureDialog
import com.renvilio.sdk.android.ux.viewprovider.IngoSdkComposables
import com.renvilio.sdk.android.ux.viewprovider.TerminalScreenViewProvider
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationFailureResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationRequiredResponse
import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import com.renvilio.sdk.kotlin.common.features.location.LocationDataException
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.json

/**
 * Money in minutes: the customer is told to void the check (the configuration's void disclaimer)
 * and submits from here; the transaction in review follows.
 */
class VoidNoticeFragment : SdkComposeFragment() {

    override fun screenName(): String = "VoidNotice"

    private val submitViewModel = SubmitTransactionViewModelImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Activity Result API requires registration before the fragment starts, which is why
        // this happens in onCreate.
        locationPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Only the fine-location entry is checked; a missing or false entry takes the refusal
            // branch.
            if (it[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
                trackLocationAuthorized()
                submitViewModel.submit()
            } else {
                trackLocationAccuracyRequired()
                showFailureMessage(getString(R.string.ingo_location_permission_denied_text))
            }
        }
        // Any emitted response, whatever its content, navigates to the in-review screen with this
        // screen's arguments.
        observe(submitViewModel.submitTransactionResponse) {
            findNavController().navigate(R.id.action_voidNoticeFragment_to_transaction_in_review_fragment, arguments)
        }
        observe(submitViewModel.failure, ::renderFailure)
    }

    /**
     * An extension, so the confirm button, the permission callback and the retry action all submit
     * with the current arguments and session account.
     */
    private fun SubmitTransactionViewModelImpl.submit() {
        val account = (ingoApplicationState[IngoUxState::class] as IngoUxState).sessionMap[Account::class] as? Account
        // With no Account in the session map, the account identifier falls back to an empty
        // string.
        submitTransaction(transactionReferenceNumberFromArgs, getPromoCodeFromArguments(), account?.accountId ?: "", getSelectedFundsTimingFromArguments())
    }

    private fun renderFailure(failure: Failure?) {
        val throwable = (failure as? Failure.FeatureFailure)?.throwable
        val errorResponse = (throwable as? ApiErrorThrowable)?.errorResponse
        // A copy of the arguments, so the identity-verification keys added below do not change
        // this fragment's own arguments.
        val bundle = Bundle().apply { putAll(arguments) }
        when {
            // Order matters: the two identity-verification responses are checked before the
            // general ApiErrorThrowable branch, which would also match them.
            errorResponse is IdentityVerificationRequiredResponse -> findNavController().navigate(
                R.id.action_voidNoticeFragment_to_manualVerificationUploadFragment,
                bundle.apply { putString("KEY_IDENTITY_VERIFICATION_REQUIRED_RESPONSE", json.encodeToString(IdentityVerificationRequiredResponse.serializer(), errorResponse)) }
            )
            errorResponse is IdentityVerificationFailureResponse -> findNavController().navigate(
                R.id.action_voidNoticeFragment_to_identityVerificationFailedFragment,
                bundle.apply { putString("KEY_IDENTITY_VERIFICATION_FAILURE_RESPONSE", json.encodeToString(IdentityVerificationFailureResponse.serializer(), errorResponse)) }
            )
            // Any other API error goes to exitOnUnplannedApiError with this module's name.
            throwable is ApiErrorThrowable -> exitOnUnplannedApiError(failure, MODULE, throwable, transactionReferenceNumberFromArgs)
            // A location failure only shows a message; this branch offers no retry.
            throwable is LocationDataException -> showFailureMessage(getString(R.string.ingo_unable_to_determine_location))
            else -> handleUnplannedExceptionWithRetry({ submitViewModel.submit() }, {}, MODULE, false, transactionReferenceNumberFromArgs)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Read during composition. With no configuration or no void disclaimer, the title
                // and details show empty.
                val voidDisclaimer = (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()?.voidDisclaimer
                // Each disclaimer string becomes one line of the details.
                val provider = TerminalScreenViewProvider(
                    title = voidDisclaimer?.title ?: "",
                    details = voidDisclaimer?.disclaimers?.joinToString("\n") ?: "",
                    navigationClick = {
                        trackNavigationPressed()
                        findNavController().popBackStack()
                    },
                    majorButtonText = getString(R.string.ingo_confirm),
                    majorButtonAction = {
                        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // Permission is already granted, so the submit goes out without asking
                            // again.
                            submitViewModel.submit()
                        } else {
                            doLaunchLocationPermissionRequest()
                        }
                    },
                    imageResourceId = R.drawable.ic_alert_status_icon,
                    imageResourceColorTint = Color.parseColor(IngoSdkComposables().currentTheme().alertColor)
                )
                provider.View()
                // Composed after the screen, so the failure dialog appears over it.
                provider.FailureDialog(failure, failureAction, retryAction)
            }
        }

    private companion object {
        const val MODULE = "VOID_NOTICE"
    }
}
