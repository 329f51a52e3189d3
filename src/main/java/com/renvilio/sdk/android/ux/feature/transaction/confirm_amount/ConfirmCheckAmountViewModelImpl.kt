/*
 * Sends an amount and the transaction reference number to the confirm-amount repository and posts
 * the server's answer to confirmAmountResponse for the screens to observe. The repository comes
 * from the shared application state on the first call, so it must be registered there before
 * confirmAmountPressed runs.
 */
package com.renvilio.sdk.android.ux.feature.transaction.confirm_amount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.confirm_amount.ConfirmAmountRepository
import com.renvilio.sdk.kotlin.common.features.confirm_amount.ConfirmCheckAmountViewModel
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlinx.coroutines.CoroutineScope

/**
 * Confirms the check amount (read by OCR or keyed in); the response holds the fees of both funds
 * timings. Used by the confirm-amount and enter-amount screens.
 */
class ConfirmCheckAmountViewModelImpl(coroutineScopeProvider: CoroutineScope? = null) :
    BaseViewModel(coroutineScopeProvider),
    ConfirmCheckAmountViewModel {

    /**
     * Looked up on first use, not at construction. The non-null cast throws if the state holds no
     * repository or holds one of another type.
     */
    private val repository: ConfirmAmountRepository by lazy {
        ingoApplicationState[ConfirmAmountRepository::class] as ConfirmAmountRepository
    }

    private val mutableConfirmAmountResponse = MutableLiveData<ConfirmAmountResponse>()
    val confirmAmountResponse: LiveData<ConfirmAmountResponse> = mutableConfirmAmountResponse

    override fun confirmAmountPressed(amount: Long, transactionReferenceNumber: String) {
        runSingleUseCase {
            // A null from valueOrFailure ends the block early, so that call posts no response.
            val response = valueOrFailure { repository.confirmAmount(amount, transactionReferenceNumber) } ?: return@runSingleUseCase
            onUseCaseSuccess { mutableConfirmAmountResponse.postValue(response) }
        }
    }
}
