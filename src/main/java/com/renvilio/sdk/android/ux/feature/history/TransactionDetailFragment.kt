/*
 * Serves two entry points, told apart by the arguments: TransactionDetails JSON from the history,
 * or a void-image-required or soft-declined response. On creation it loads the check image for the
 * transaction's reference number. The capture launcher stores a voided check's JPEG and bitmap,
 * and Submit uploads the JPEG as Base64. A successful upload leaves the SDK, a soft decline clears
 * the picture and shows the failure, other API errors exit, and other failures offer a retry.
 */
package com.renvilio.sdk.android.ux.feature.history

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.fragment.findNavController
import com.lanlazo.misnap.core.MiSnapSettings
import com.lanlazo.misnap.workflow.MiSnapFinalResult
import com.lanlazo.misnap.workflow.MiSnapWorkflowActivity
import com.lanlazo.misnap.workflow.MiSnapWorkflowStep
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.CaptureVoidImageFragmentViewProvider
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionValidationErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageRequiredResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageSoftDeclinedResponse
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionDetails
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import com.renvilio.sdk.kotlin.ux.json
import com.renvilio.sdk.kotlin.ux.textmachine.AmountInputTextMachine

/**
 * A transaction's detail with its check image: from the history (back returns there), or at the
 * start when the server asks for the voided check (X leaves the SDK). A voided check's picture is
 * taken with the document capture and uploaded; the SDK exits once it is accepted.
 */
class TransactionDetailFragment : SdkComposeFragment() {

    override fun screenName(): String = "TransactionDetail"

    private val viewModel = TransactionHistoryViewModelImpl()
    private val progressShowing = mutableStateOf(false)
    private val checkImageBytes = mutableStateOf<ByteArray?>(null)
    private val voidImageData = mutableStateOf<ImageBitmap?>(null)
    private var voidBytes: ByteArray? = null

    /**
     * Decoded from the arguments on every read; non-null only when the screen was opened from the
     * history.
     */
    private val details: TransactionDetails?
        get() = arguments?.getString(KEY_TRANSACTION_DETAILS)?.let { json.decodeFromString(TransactionDetails.serializer(), it) }

    /**
     * The required response is tried first, then the soft-declined one.
     */
    private val voidResponse: TransactionValidationErrorResponse?
        get() = arguments?.getString("KEY_VOID_IMAGE_REQUIRED_RESPONSE")?.let { json.decodeFromString(VoidImageRequiredResponse.serializer(), it) }
            ?: arguments?.getString("KEY_VOID_IMAGE_SOFT_DECLINED_RESPONSE")?.let { json.decodeFromString(VoidImageSoftDeclinedResponse.serializer(), it) }

    /**
     * Precondition: the arguments carry either the details or one of the two void responses; with
     * neither, the !! throws.
     */
    private val transactionReferenceNumber: String
        get() = details?.transactionReferenceNumber ?: voidResponse!!.transaction.transactionReferenceNumber

    /**
     * Registered as a field initializer, so the launcher exists before the fragment starts.
     * Results are read from the workflow's own store, not from the returned intent. Each success
     * with a document session replaces the stored picture, so the last one wins, and clearing the
     * results afterwards keeps the next capture from seeing old ones.
     */
    private val voidCapture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        MiSnapWorkflowActivity.Result.getResults().forEach { result ->
            if (result is MiSnapWorkflowStep.Result.Success && result.result is MiSnapFinalResult.DocumentSession) {
                trackMiSnapSuccess("VoidedCheck")
                voidBytes = result.result.jpegImage
                voidImageData.value = bitmapFromBytes(voidBytes)?.asImageBitmap()
            } else {
                onMisnapError(result as? MiSnapWorkflowStep.Result.Error, "VoidedCheck")
            }
        }
        MiSnapWorkflowActivity.Result.clearResults()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                navigateBack()
            }
        })
        observe(viewModel.checkImage) { checkImageBytes.value = it }
        observe(viewModel.voidImageResponse) {
            customerExitSdk(MODULE, transactionReferenceNumber)
        }
        observe(viewModel.failure, ::renderFailure)
        // Runs for both entry points, so a voided-check screen also shows the original check
        // image.
        viewModel.loadCheckImage(transactionReferenceNumber)
    }

    private fun navigateBack() {
        if (details != null) findNavController().popBackStack() else customerExitSdk(MODULE, transactionReferenceNumber)
    }

    private fun submitVoidImage() {
        progressShowing.value = true
        // Base64.DEFAULT inserts line breaks into the encoded text.
        viewModel.uploadVoidImage(transactionReferenceNumber, Base64.encodeToString(voidBytes, Base64.DEFAULT))
    }

    private fun renderFailure(failure: Failure?) {
        progressShowing.value = false
        // Only a FeatureFailure's throwable is inspected; any other failure reaches the retry
        // branch. That retry resubmits when a picture is held and otherwise reloads the check
        // image.
        when (val throwable = (failure as? Failure.FeatureFailure)?.throwable) {
            is ApiErrorThrowable -> if (throwable.errorResponse is VoidImageSoftDeclinedResponse) {
                // The picture could not be read: it is taken again.
                voidBytes = null
                // Clearing both the bytes and the bitmap also makes a later retry reload the check
                // image instead of resubmitting.
                voidImageData.value = null
                this.failure.value = failure
                // Dismissing the dialog clears the failure and this action, so nothing else runs.
                failureAction.value = {
                    trackDialogDismissPressed()
                    this.failure.value = null
                    failureAction.value = null
                }
            } else {
                exitOnUnplannedApiError(failure, MODULE, throwable, transactionReferenceNumber)
            }
            else -> handleUnplannedExceptionWithRetry(
                { if (voidBytes != null) submitVoidImage() else viewModel.loadCheckImage(transactionReferenceNumber) },
                {}, MODULE, false, transactionReferenceNumber
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Decoded once per composition and reused below. The title is the response's
                // title, or else the check amount in cents passed through AmountInputTextMachine.
                // The status is reformatted for display, so ON_HOLD becomes On hold, and
                // listOfNotNull drops whatever line is missing.
                val details = details
                CaptureVoidImageFragmentViewProvider(
                    progressShowing = progressShowing,
                    navigationClicked = {
                        trackNavigationPressed()
                        navigateBack()
                    },
                    voidImageClicked = { voidCapture.launch(buildMiSnapIntent(MiSnapSettings.UseCase.CHECK_FRONT)) },
                    submitClicked = ::submitVoidImage,
                    title = voidResponse?.title ?: AmountInputTextMachine(details?.checkAmountInCents.toString()).formattedTextString,
                    lines = listOfNotNull(
                        voidResponse?.detail,
                        details?.createdOn,
                        details?.status?.replace('_', ' ')?.lowercase()?.replaceFirstChar { it.uppercase() },
                        transactionReferenceNumber
                    ),
                    checkImageBytes = checkImageBytes,
                    voidImageData = voidImageData,
                    voidRequired = voidResponse != null || details?.isVoidRequired() == true,
                    failure = failure,
                    failureAction = failureAction,
                    retryAction = retryAction
                ).View()
            }
        }

    companion object {
        /**
         * Public because the history screen puts the encoded details under this key.
         */
        const val KEY_TRANSACTION_DETAILS = "KEY_TRANSACTION_DETAILS"
        private const val MODULE = "TRANSACTION_DETAIL"
    }
}
