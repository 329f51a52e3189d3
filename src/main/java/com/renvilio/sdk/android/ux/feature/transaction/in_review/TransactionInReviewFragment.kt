/*
 * Loads the transaction status through TransactionStatusViewModelImpl as soon as the fragment is
 * created, then shows its title and details on a terminal screen. LiveData from the view model
 * feeds the Compose state field status, which recomposes the screen. renderFailure sorts failures
 * into navigation to a failure screen, a retry dialog or an SDK exit. The hardware back button is
 * overridden, so back, like the X and Done, leaves the SDK with the reference number.
 */
package com.renvilio.sdk.android.ux.feature.transaction.in_review

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.FailureDialog
import com.renvilio.sdk.android.ux.viewprovider.IngoSdkComposables
import com.renvilio.sdk.android.ux.viewprovider.TerminalScreenViewProvider
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationFailureResponse
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionLoadFailureErrorResponse
import com.renvilio.sdk.kotlin.common.features.transaction_status.model.TransactionStatusResponse
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import com.renvilio.sdk.kotlin.ux.json

/**
 * The submitted transaction's status as the server words it. Done, X and back leave the SDK; a
 * load failure or a failed identity verification goes to its own screen.
 */
class TransactionInReviewFragment : SdkComposeFragment() {

    override fun screenName(): String = "TransactionInReview"

    private val viewModel = TransactionStatusViewModelImpl()

    /**
     * Null until the first response arrives; until then the screen shows a loading title and empty
     * details.
     */
    private val status = mutableStateOf<TransactionStatusResponse?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner and enabled from the start, so system
        // back never pops the back stack here.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                customerExitSdk(MODULE, transactionReferenceNumberFromArgs)
            }
        })
        observe(viewModel.status) { status.value = it }
        observe(viewModel.failure, ::renderFailure)
        // Runs on every onCreate, so a recreated fragment fetches the status again.
        viewModel.loadStatus(transactionReferenceNumberFromArgs)
    }

    private fun renderFailure(failure: Failure?) {
        val throwable = (failure as? Failure.FeatureFailure)?.throwable
        // An error response exists only when the failure is a FeatureFailure whose throwable is an
        // ApiErrorThrowable. Every other case yields null and takes the retry branch.
        when (val errorResponse = (throwable as? ApiErrorThrowable)?.errorResponse) {
            is TransactionLoadFailureErrorResponse -> findNavController().navigate(
                R.id.action_transaction_in_review_fragment_to_transactionLoadFailureFragment,
                bundleOf(
                    "KEY_TRANSACTION_ID" to transactionReferenceNumberFromArgs,
                    "KEY_TRANSACTION_LOAD_FAILURE_RESPONSE" to json.encodeToString(TransactionLoadFailureErrorResponse.serializer(), errorResponse)
                )
            )
            is IdentityVerificationFailureResponse -> findNavController().navigate(
                R.id.action_transaction_in_review_fragment_to_identityVerificationFailedFragment,
                bundleOf("KEY_IDENTITY_VERIFICATION_FAILURE_RESPONSE" to json.encodeToString(IdentityVerificationFailureResponse.serializer(), errorResponse))
            )
            // Offers a retry that reloads the status for the same reference number.
            null -> handleUnplannedExceptionWithRetry(
                { viewModel.loadStatus(transactionReferenceNumberFromArgs) }, {}, MODULE, true, transactionReferenceNumberFromArgs
            )
            else -> exitOnUnplannedApiError(failure, MODULE, throwable as ApiErrorThrowable, transactionReferenceNumberFromArgs)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Shared by the close icon and the Done button, so both leave the SDK the same
                // way.
                val exit = { customerExitSdk(MODULE, transactionReferenceNumberFromArgs) }
                val provider = TerminalScreenViewProvider(
                    title = status.value?.title ?: getString(R.string.ingo_sdk_loading),
                    details = status.value?.details ?: "",
                    navigationClick = {
                        trackNavigationPressed()
                        exit()
                    },
                    majorButtonText = getString(R.string.ingo_done),
                    majorButtonAction = exit,
                    imageResourceId = R.drawable.ic_question_status_icon,
                    imageResourceColorTint = Color.parseColor(IngoSdkComposables().currentTheme().secondaryColor)
                )
                provider.View()
                // Composed after the screen, so the failure dialog appears over it.
                provider.FailureDialog(failure, failureAction, retryAction)
            }
        }

    private companion object {
        const val MODULE = "TRANSACTION_IN_REVIEW"
    }
}
