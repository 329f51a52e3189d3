/*
 * Shows one pending legal document at a time, loads its HTML and lets the user accept or decline
 * it before the SDK flow continues. onCreate decodes the launch response from the arguments and
 * registers observers on two view models. It then starts the HTML load for the first pending
 * document. Accepting calls the legal-documents view model; success moves on to account selection
 * or check capture. Failures go through renderFailure, which may swap in the next pending document
 * or route to another screen. Declining, by back press or button, sends a decline and finishes the
 * activity with a serialized result.
 */
package com.renvilio.sdk.android.ux.feature.legal_documents_pending_acceptance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.feature.web_view.GetHtmlContentViewModelImpl
import com.renvilio.sdk.android.ux.viewprovider.AcceptLegalDocumentsViewProvider
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import com.renvilio.sdk.kotlin.common.analytics.defaultProperties
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.CustomerEnrollmentNotCompleteResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationFailureResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationInProgressErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationRequiredResponse
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocument
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocumentsPendingAcceptanceResponse
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionInProgressResponse
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionInReviewResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageInReviewResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageRequiredResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageSoftDeclinedResponse
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import com.renvilio.sdk.kotlin.common.model.result.LegalDocumentsPendingAcceptanceResult
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.ingoLogging
import com.renvilio.sdk.kotlin.ux.json as ingoSdkJson
import kotlinx.serialization.json.Json

/**
 * Compose state fields are shared between the observers and the composable tree, so writing them
 * from callbacks redraws the screen.
 */
class LegalDocumentsPendingAcceptanceFragment : SdkComposeFragment() {

    /**
     * Set only in onCreate when the argument is present; declineDocumentAndExitSdk reads it to
     * build the activity result.
     */
    private lateinit var deserializedResponse: LegalDocumentsPendingAcceptanceResponse
    private val viewModel = LegalDocumentsViewModelImpl()
    /**
     * Acts as a busy flag: back, navigation and decline handlers do nothing while it is true.
     */
    private val progressShowing: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Starts as the first pending document of the launch response and is replaced when a later
     * failure carries a new pending-documents response.
     */
    private val legalDocumentToAccept: MutableState<LegalDocument?> = mutableStateOf(null)
    private val htmlContentViewModel = GetHtmlContentViewModelImpl()
    private val htmlContentString: MutableState<String> = mutableStateOf("")
    private val apiStatusMessage: MutableState<String> = mutableStateOf("")
    /**
     * Ignores unknown keys so extra fields in the argument JSON do not fail decoding; some
     * outgoing bundles use ingoSdkJson instead.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the argument, the run branch logs and finishes the activity, and nothing else in
        // onCreate runs.
        arguments?.getString(KEY_LEGAL_DOCUMENTS_PENDING_ACCEPTANCE_RESPONSE)?.let {
            deserializedResponse = json.decodeFromString<LegalDocumentsPendingAcceptanceResponse>(it)
            // first() throws if pendingLegalDocuments is empty.
            legalDocumentToAccept.value = deserializedResponse.pendingLegalDocuments.first()
            // Disable the ability to go back to a previous screen.
            requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The callback stays enabled, so a back press during loading is consumed and
                    // ignored rather than popping the screen.
                    if (!progressShowing.value) {
                        // Missing id or type falls back to an empty string, which trackDocument
                        // then leaves out of the event.
                        trackDeclineDocument(legalDocumentToAccept.value?.documentId ?: "", legalDocumentToAccept.value?.type ?: "")
                        trackHardwareBackButton()
                        declineDocumentAndExitSdk()
                    }
                }
            })
            // Runs when an accept succeeds and hands off to the shared account-selection helper
            // with this screen's two destinations.
            observe(viewModel.acceptedDocumentData) {
                selectAccountAndNavigate(
                    cashACheckDestination = R.id.action_legalDocumentsPendingAcceptanceFragment_to_captureCheckImagesFragment,
                    selectAccountDestination = R.id.action_legalDocumentsPendingAcceptanceFragment_to_accountSelectionFragment,
                    partnerSelectedAccountIdentifier = getPartnerSelectedAccountIdentifier(),
                )
            }
            // Accept and decline failures use renderFailure's default retry, which re-sends the
            // accept.
            observe(viewModel.failure) { failure ->
                renderFailure(failure)
            }
            // Failures from the HTML load and from accept/decline share renderFailure; a failed
            // load retries the load.
            observe(htmlContentViewModel.failure) { failure ->
                renderFailure(failure) { htmlContentViewModel.getHtmlContent(legalDocumentToAccept.value?.url ?: "") }
            }
            // A null body shows as an empty page; either way the spinner is cleared because the
            // load has finished.
            observe(htmlContentViewModel.htmlContent) {
                htmlContentString.value = it ?: ""
                ingoLogging.d("Setting False")
                progressShowing.value = false
            }
            // Make a call to get the html content
            htmlContentViewModel.getHtmlContent(legalDocumentToAccept.value?.url ?: "")
            progressShowing.value = true
            apiStatusMessage.value = getString(R.string.ingo_loading_document)
        } ?: run {
            // Finishing here gives the caller no result, unlike declineDocumentAndExitSdk.
            ingoLogging.e("The legal documents response was null in the ux")
            requireActivity().finish()
        }
    }

    /**
     * Also sent as the ScreenName property on every document event.
     */
    override fun screenName(): String = "AcceptLegalDocuments"

    /**
     * Chooses what to do from the failure's error response type. For example, an ApiFailure whose
     * response is another LegalDocumentsPendingAcceptanceResponse shows that response's first
     * document and reloads its HTML. Known transaction, void-image, enrollment and identity
     * responses navigate away, and other error responses exit through exitOnUnplannedApiError.
     * Non-API failures go to the retry handler with the given retry and a lambda that turns the
     * spinner back on. Unless the first case returned early, the spinner is cleared at the end.
     */
    internal fun renderFailure(failure: Failure?, retry: () -> Unit = { acceptDocument() }) {
        when (failure) {
            is ApiFailure -> {
                when (val throwable = failure.throwable) {
                    is ApiErrorThrowable -> {
                        when (val errorResponse = throwable.errorResponse) {
                            is LegalDocumentsPendingAcceptanceResponse -> {
                                // More legal documents need to be accepted
                                legalDocumentToAccept.value = errorResponse.pendingLegalDocuments.first()
                                // Make a call to get the html content
                                htmlContentViewModel.getHtmlContent(legalDocumentToAccept.value?.url ?: "")
                                apiStatusMessage.value = getString(R.string.ingo_loading_document)
                                // Returning skips the spinner reset at the end, so the spinner
                                // stays up until the new HTML arrives and the htmlContent observer
                                // clears it.
                                return
                            }
                            is TransactionInReviewResponse -> {
                                // In-review, in-progress and void-image-in-review responses all go
                                // to the same in-review screen; only where the reference number is
                                // read from differs.
                                val transactionReferenceNumber = errorResponse.transactionReferenceNumber
                                navigateWithTransactionId(
                                    navigationId = R.id.action_legalDocumentsPendingAcceptanceFragment_to_transaction_in_review_fragment,
                                    transactionReferenceNumber = transactionReferenceNumber,
                                )
                            }
                            is TransactionInProgressResponse -> {
                                val transactionReferenceNumber = errorResponse.transaction.transactionReferenceNumber
                                navigateWithTransactionId(
                                    navigationId = R.id.action_legalDocumentsPendingAcceptanceFragment_to_transaction_in_review_fragment,
                                    transactionReferenceNumber = transactionReferenceNumber,
                                )
                            }
                            is VoidImageInReviewResponse -> {
                                val transactionReferenceNumber = errorResponse.transaction.transactionReferenceNumber
                                navigateWithTransactionId(
                                    navigationId = R.id.action_legalDocumentsPendingAcceptanceFragment_to_transaction_in_review_fragment,
                                    transactionReferenceNumber = transactionReferenceNumber,
                                )
                            }
                            is VoidImageRequiredResponse -> {
                                // Writes into this fragment's own arguments, so the forwarded
                                // bundle also still carries the launch response string. If
                                // arguments is null, nothing is added and navigation gets a null
                                // bundle.
                                this.arguments?.let {
                                    it.putString("KEY_VOID_IMAGE_REQUIRED_RESPONSE", json.encodeToString(VoidImageRequiredResponse.serializer(), errorResponse))
                                }
                                findNavController().navigate(
                                    R.id.action_legalDocumentsPendingAcceptanceFragment_to_transactionDetailFragment,
                                    this.arguments,
                                )
                            }
                            is VoidImageSoftDeclinedResponse -> {
                                // Same pattern as the void-image-required case, under a different
                                // key, to the same destination.
                                this.arguments?.let {
                                    it.putString("KEY_VOID_IMAGE_SOFT_DECLINED_RESPONSE", json.encodeToString(VoidImageSoftDeclinedResponse.serializer(), errorResponse))
                                }
                                findNavController().navigate(
                                    R.id.action_legalDocumentsPendingAcceptanceFragment_to_transactionDetailFragment,
                                    this.arguments,
                                )
                            }
                            is CustomerEnrollmentNotCompleteResponse -> {
                                // A fresh bundle, so the enrollment screen receives only this key
                                // and not this fragment's arguments.
                                val bundle = Bundle()
                                bundle.let {
                                    it.putString(
                                        "KEY_CUSTOMER_ENROLLMENT_RESPONSE",
                                        ingoSdkJson.encodeToString(
                                            CustomerEnrollmentNotCompleteResponse.serializer(),
                                            errorResponse,
                                        ),
                                    )
                                }
                                findNavController().navigate(R.id.action_legalDocumentsPendingAcceptanceFragment_to_customerEnrollmentFragment, bundle)
                            }
                            is IdentityVerificationRequiredResponse -> {
                                // Like the identity branches after it, this sends only the encoded
                                // response in a new bundle.
                                val bundle = Bundle()
                                bundle.putString(
                                    "KEY_IDENTITY_VERIFICATION_REQUIRED_RESPONSE",
                                    ingoSdkJson.encodeToString(IdentityVerificationRequiredResponse.serializer(), errorResponse),
                                )
                                findNavController().navigate(R.id.action_legalDocumentsPendingAcceptanceFragment_to_manualVerificationUploadFragment, bundle)
                            }
                            is IdentityVerificationInProgressErrorResponse -> {
                                val bundle = Bundle()
                                bundle.putString(
                                    "KEY_IDENTITY_VERIFICATION_IN_PROGRESS",
                                    ingoSdkJson.encodeToString(
                                        IdentityVerificationInProgressErrorResponse.serializer(),
                                        errorResponse,
                                    ),
                                )

                                findNavController().navigate(
                                    R.id.action_legalDocumentsPendingAcceptanceFragment_to_identityVerificationInProgressFragment,
                                    bundle,
                                )
                            }
                            is IdentityVerificationFailureResponse -> {
                                val bundle = Bundle()
                                bundle.putString(
                                    "KEY_IDENTITY_VERIFICATION_FAILURE_RESPONSE",
                                    ingoSdkJson.encodeToString(
                                        IdentityVerificationFailureResponse.serializer(),
                                        errorResponse,
                                    ),
                                )

                                findNavController().navigate(
                                    R.id.action_legalDocumentsPendingAcceptanceFragment_to_identityVerificationFailedFragment,
                                    bundle,
                                )
                            }
                            else -> {
                                // Any other error response type ends the flow through the shared
                                // unplanned-error path with this module's name.
                                exitOnUnplannedApiError(failure, "LEGAL_DOCUMENTS_PENDING_ACCEPTANCE", throwable)
                            }
                        }
                    }
                    else -> handleUnplannedExceptionWithRetry(retry, { progressShowing.value = true }, "LEGAL_DOCUMENTS_PENDING_ACCEPTANCE", false)
                }
            }
            else -> handleUnplannedExceptionWithRetry(retry, { progressShowing.value = true }, "LEGAL_DOCUMENTS_PENDING_ACCEPTANCE", false)
        }
        // Reached by every branch except the pending-documents one, including after a navigation
        // or the unplanned-error handlers.
        ingoLogging.d("Setting False")
        progressShowing.value = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Set before the view exists so the first composition already shows the loading text that
        // onCreate also set.
        apiStatusMessage.value = getString(R.string.ingo_loading_document)
        return ComposeView(requireContext()).apply {
            setContent {
                // State holders are passed rather than their values, so the composable reads them
                // and recomposes when the observers change them.
                AcceptLegalDocumentsViewProvider(
                    onNavigationPressed = {
                        if (!progressShowing.value) {
                            // The navigation event is logged before the decline event, and then
                            // the activity finishes.
                            trackNavigationPressed()
                            trackDeclineDocument(legalDocumentToAccept.value?.documentId ?: "", legalDocumentToAccept.value?.type ?: "")
                            declineDocumentAndExitSdk()
                        }
                    },
                    document = legalDocumentToAccept,
                    progressShowing = progressShowing,
                    htmlContentString = htmlContentString,
                    apiStatusMessage = apiStatusMessage,
                    onAcceptDocumentPressed = {
                        trackAcceptDocument(legalDocumentToAccept.value?.documentId ?: "", legalDocumentToAccept.value?.type ?: "")
                        acceptDocument()
                    },
                    onDeclineDocumentPressed = {
                        if(!progressShowing.value) {
                            trackDeclineDocument(legalDocumentToAccept.value?.documentId ?: "", legalDocumentToAccept.value?.type ?: "")
                            declineDocumentAndExitSdk()
                        }
                    },
                    failure = failure,
                    failureAction = failureAction,
                    retryAction = retryAction,
                ).View()
            }
        }
    }

    // Used for the case where the document is accepted
    private fun trackAcceptDocument(documentId: String, documentType: String) {
        // Sends the document id and type of the document shown when the user pressed accept.
        trackDocument(
            eventName = "LegalDocumentAccepted",
            documentId = documentId,
            documentType = documentType,
        )
    }

    // Used for both accepted and declined documents; blank ids and types are left out
    private fun trackDocument(
        eventName: String,
        documentId: String,
        documentType: String,
    ) {
        // The cast throws if the application state holds something other than IngoAnalytics for
        // that key.
        val analytics = ingoApplicationState.get(IngoAnalytics::class) as IngoAnalytics
        analytics.trackEvent(
            name = eventName,
            properties = defaultProperties().apply {
                put("ScreenName", screenName())
                // For example, a call with documentId "" and documentType "TERMS" sends ScreenName
                // and DocumentType only.
                if (documentId.isNotBlank()) {
                    put("DocumentId", documentId)
                }
                if (documentType.isNotBlank()) {
                    put("DocumentType", documentType)
                }
            },
        )
    }

    /**
     * Called from the back press, the navigation button and the decline button, each guarded by
     * the busy flag.
     */
    private fun trackDeclineDocument(
        documentId: String,
        documentType: String,
    ) {
        trackDocument(
            eventName = "LegalDocumentDeclined",
            documentId = documentId,
            documentType = documentType,
        )
    }

    /**
     * Does nothing when no document is set; otherwise the spinner stays until the accept observer
     * navigates or renderFailure clears it.
     */
    private fun acceptDocument() {
        legalDocumentToAccept.value?.let {
            viewModel.accept(it)
            progressShowing.value = true
            apiStatusMessage.value = getString(R.string.ingo_accepting_document)
        }
    }

    /**
     * The decline request is only started; the activity finishes right away without waiting for
     * its response or failure.
     */
    private fun declineDocumentAndExitSdk() {
        legalDocumentToAccept.value?.let {
            viewModel.decline(documentToDecline = it)
        }

        val intent = Intent()
        // The result is built from the launch response, not from whichever document is currently
        // shown after later pending-documents responses. The current time in milliseconds is
        // passed as systemTime.
        val resultData = deserializedResponse.mapToSdkResult(
            lastModule = "LEGAL_DOCUMENTS_PENDING_ACCEPTANCE",
            systemTime = System.currentTimeMillis(),
            null,
        ) as LegalDocumentsPendingAcceptanceResult
        intent.putExtra(
            "ingo_sdk_result",
            json.encodeToString(LegalDocumentsPendingAcceptanceResult.serializer(), resultData)
        )
        // RESULT_OK is used even though the user declined; the outcome is carried by the
        // serialized result under ingo_sdk_result.
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    companion object {
        /**
         * The caller stores the JSON-encoded pending-documents response under this key; onCreate
         * finishes the activity when it is absent.
         */
        const val KEY_LEGAL_DOCUMENTS_PENDING_ACCEPTANCE_RESPONSE = "KEY_LEGAL_DOCUMENTS_PENDING_ACCEPTANCE_RESPONSE"
    }
}
