/*
 * Starts the SDK flow. onCreate registers the back exit and two observers, then immediately asks
 * the view model to authorize with the SDK version and the host app's label and version. A loaded
 * customer hands the check-capture and account-selection destinations, plus any partner-chosen
 * account identifier, to selectAccountAndNavigate. A failure carrying a recognised server state is
 * serialised to JSON and passed to the screen for that state. Any other API error exits, and a
 * failure without an error response offers retry.
 */
package com.renvilio.sdk.android.ux.feature.sdk_authorization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.feature.legal_documents_pending_acceptance.LegalDocumentsPendingAcceptanceFragment
import com.renvilio.sdk.android.ux.viewprovider.SdkAuthorizationViewProvider
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.CustomerEnrollmentNotCompleteResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationFailureResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationInProgressErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationRequiredResponse
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocumentsPendingAcceptanceResponse
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionInProgressResponse
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionInReviewResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageInReviewResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageRequiredResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageSoftDeclinedResponse
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationParameters
import com.renvilio.sdk.kotlin.ux.json

/**
 * The start destination: authorizes the session, loads the configuration and the customer, and
 * sends the user to the screen that the server's state calls for.
 */
class SdkAuthorizationFragment : SdkComposeFragment() {

    /**
     * A new view model comes with each fragment instance, so a recreated fragment starts with no
     * customer or failure posted.
     */
    private val viewModel = SdkAuthorizationViewModelImpl()

    override fun screenName(): String = "SdkAuthorization"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back leaves the SDK from here, with the customer-exit result.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                customerExitSdk(MODULE)
            }
        })
        // The view model posts the customer only after authorization, configuration and customer
        // loading have all succeeded.
        observe(viewModel.customer) {
            selectAccountAndNavigate(
                cashACheckDestination = R.id.action_sdkAuthorizationFragment_to_captureCheckImagesFragment,
                selectAccountDestination = R.id.action_sdkAuthorizationFragment_to_accountSelectionFragment,
                partnerSelectedAccountIdentifier = getPartnerSelectedAccountIdentifier(),
            )
        }
        observe(viewModel.failure) { renderFailure(it) }
        // This runs on every onCreate, so each new instance of this fragment authorizes again.
        authorize()
    }

    /**
     * Retry also calls this method. The host app's label comes from its applicationInfo and its
     * versionName from PackageManager for its own package, with an empty string when versionName
     * is null.
     */
    private fun authorize() {
        val context = requireContext()
        viewModel.authorize(
            SdkAuthorizationParameters(
                ingoSdkVersion = INGO_SDK_VERSION,
                partnerAppName = context.applicationInfo.loadLabel(context.packageManager).toString(),
                partnerAppVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "",
            )
        )
    }

    /**
     * A server state routes to its screen; another API error exits with its result; any other
     * failure offers Retry, or exit.
     */
    private fun renderFailure(failure: Failure?) {
        // This is non-null only for an ApiFailure whose throwable carries an error response. As a
        // result, in the else branch below the failure is certainly an ApiFailure and the cast
        // there holds.
        val errorResponse = (failure as? ApiFailure)?.apiErrorThrowable?.errorResponse
        val navController = findNavController()
        // The is checks run in order, and each recognised state is encoded with its own serializer
        // under its own key. For example, an in-progress identity response goes under
        // KEY_IDENTITY_VERIFICATION_IN_PROGRESS, which IdentityVerificationInProgressFragment
        // decodes. Transaction in review, transaction in progress and void image in review all
        // share one destination and pass only the reference number, which the last two read from a
        // nested transaction. Void image required and soft declined share the detail destination
        // but use different keys.
        when (errorResponse) {
            // A failure with no error response, or no failure at all, gets the retry handler,
            // whose retry action reruns authorize().
            null -> handleUnplannedExceptionWithRetry({ authorize() }, {}, MODULE)
            is LegalDocumentsPendingAcceptanceResponse -> navController.navigate(
                R.id.action_sdkAuthorizationFragment_to_legalDocumentsPendingAcceptanceFragment,
                bundleOf(LegalDocumentsPendingAcceptanceFragment.KEY_LEGAL_DOCUMENTS_PENDING_ACCEPTANCE_RESPONSE to json.encodeToString(LegalDocumentsPendingAcceptanceResponse.serializer(), errorResponse))
            )
            is CustomerEnrollmentNotCompleteResponse -> navController.navigate(
                R.id.action_sdkAuthorizationFragment_to_customerEnrollmentFragment,
                bundleOf("KEY_CUSTOMER_ENROLLMENT_RESPONSE" to json.encodeToString(CustomerEnrollmentNotCompleteResponse.serializer(), errorResponse))
            )
            is IdentityVerificationRequiredResponse -> navController.navigate(
                R.id.action_sdkAuthorizationFragment_to_manualVerificationUploadFragment,
                bundleOf("KEY_IDENTITY_VERIFICATION_REQUIRED_RESPONSE" to json.encodeToString(IdentityVerificationRequiredResponse.serializer(), errorResponse))
            )
            is IdentityVerificationInProgressErrorResponse -> navController.navigate(
                R.id.action_sdkAuthorizationFragment_to_identityVerificationInProgressFragment,
                bundleOf("KEY_IDENTITY_VERIFICATION_IN_PROGRESS" to json.encodeToString(IdentityVerificationInProgressErrorResponse.serializer(), errorResponse))
            )
            is IdentityVerificationFailureResponse -> navController.navigate(
                R.id.action_sdkAuthorizationFragment_to_identityVerificationFailedFragment,
                bundleOf("KEY_IDENTITY_VERIFICATION_FAILURE_RESPONSE" to json.encodeToString(IdentityVerificationFailureResponse.serializer(), errorResponse))
            )
            is TransactionInReviewResponse -> navigateWithTransactionId(
                R.id.action_sdkAuthorizationFragment_to_transaction_in_review_fragment, errorResponse.transactionReferenceNumber
            )
            is TransactionInProgressResponse -> navigateWithTransactionId(
                R.id.action_sdkAuthorizationFragment_to_transaction_in_review_fragment, errorResponse.transaction.transactionReferenceNumber
            )
            is VoidImageInReviewResponse -> navigateWithTransactionId(
                R.id.action_sdkAuthorizationFragment_to_transaction_in_review_fragment, errorResponse.transaction.transactionReferenceNumber
            )
            is VoidImageRequiredResponse -> navController.navigate(
                R.id.action_sdkAuthorizationFragment_to_transactionDetailFragment,
                bundleOf("KEY_VOID_IMAGE_REQUIRED_RESPONSE" to json.encodeToString(VoidImageRequiredResponse.serializer(), errorResponse))
            )
            is VoidImageSoftDeclinedResponse -> navController.navigate(
                R.id.action_sdkAuthorizationFragment_to_transactionDetailFragment,
                bundleOf("KEY_VOID_IMAGE_SOFT_DECLINED_RESPONSE" to json.encodeToString(VoidImageSoftDeclinedResponse.serializer(), errorResponse))
            )
            else -> exitOnUnplannedApiError(failure, MODULE, (failure as ApiFailure).apiErrorThrowable)
        }
    }

    /**
     * The composable receives only the inherited failure, failureAction and retryAction states
     * that the error handlers fill.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent { SdkAuthorizationViewProvider(failure, failureAction, retryAction).View() }
        }

    private companion object {
        const val MODULE = "SDK_AUTHORIZATION"
        /**
         * This is sent as ingoSdkVersion in every authorization request.
         */
        const val INGO_SDK_VERSION = "1.0.0"
    }
}
