/*
 * Holds the confirm-and-continue logic shared by the amount screens. Subclasses build their own
 * UI, call confirmAmount, and supply the navigation action and module name. On success the
 * response and the transaction reference from the arguments go to the funds timing screen. On
 * failure, the handling splits into a dismissible minimum-amount dialog, an exit for other API
 * errors, or a retry that resubmits the last amount.
 */
package com.renvilio.sdk.android.ux.feature.transaction.confirm_amount

import android.os.Bundle
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.LoadAmountLessThanMinimumErrorResponse
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import com.renvilio.sdk.kotlin.ux.json

/**
 * The two amount screens (confirm the OCR amount, key the amount in): both confirm the amount with
 * the server and go on to the funds timing with the fees of both timings.
 */
abstract class CheckAmountFragment : SdkComposeFragment() {

    protected val progressShowing = mutableStateOf(false)

    private val viewModel = ConfirmCheckAmountViewModelImpl()

    /**
     * This is the navigation action id used after a successful confirmation; each subclass
     * supplies its own route.
     */
    abstract val fundsTimingAction: Int

    abstract val module: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observe(viewModel.confirmAmountResponse) { response ->
            progressShowing.value = false
            val bundle = Bundle().apply {
                putString("KEY_TRANSACTION_ID", transactionReferenceNumberFromArgs)
                // The response travels as a JSON string so it fits in the Bundle next to the
                // transaction reference.
                putString("KEY_CONFIRM_AMOUNT_RESPONSE", json.encodeToString(ConfirmAmountResponse.serializer(), response))
            }
            findNavController().navigate(fundsTimingAction, bundle)
        }
        observe(viewModel.failure, ::renderFailure)
    }

    /**
     * Retry resubmits this value; it stays 0 until confirmAmount is first called.
     */
    private var lastAmount = 0L

    /**
     * Progress is raised before the request, and the success and failure observers above both
     * clear it.
     */
    protected fun confirmAmount(amountInCents: Long) {
        lastAmount = amountInCents
        progressShowing.value = true
        viewModel.confirmAmountPressed(amountInCents, transactionReferenceNumberFromArgs)
    }

    private fun renderFailure(failure: Failure?) {
        progressShowing.value = false
        // The when sorts failures into three cases: the minimum-amount API error, any other API
        // error, and everything else.
        val throwable = (failure as? Failure.FeatureFailure)?.throwable
        when {
            // An amount under the minimum can be corrected here: the dialog only dismisses.
            throwable is ApiErrorThrowable && throwable.errorResponse is LoadAmountLessThanMinimumErrorResponse -> {
                // this.failure is the inherited state, not the parameter of the same name. Setting
                // it directly keeps the customer on this screen, and the dismiss action clears
                // both states.
                this.failure.value = failure
                failureAction.value = {
                    trackDialogDismissPressed()
                    this.failure.value = null
                    failureAction.value = null
                }
            }
            // Any other API error exits with the transaction reference from the arguments.
            throwable is ApiErrorThrowable ->
                exitOnUnplannedApiError(failure, module, throwable, transactionReferenceNumberFromArgs)
            else -> handleUnplannedExceptionWithRetry(
                { confirmAmount(lastAmount) }, { progressShowing.value = true }, module, false, transactionReferenceNumberFromArgs
            )
        }
    }
}
