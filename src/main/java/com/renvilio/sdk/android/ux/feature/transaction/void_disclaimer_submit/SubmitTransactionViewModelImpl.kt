/*
 * Passes the reference number, promo code, account identifier and funds timing straight to the
 * submit repository, then posts the server's response through submitTransactionResponse. The
 * repository is looked up lazily in the shared application state, so it must be registered there
 * before the first submit.
 */
package com.renvilio.sdk.android.ux.feature.transaction.void_disclaimer_submit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.constants.FundsTiming
import com.renvilio.sdk.kotlin.common.features.submit_transaction.SubmitTransactionRepository
import com.renvilio.sdk.kotlin.common.features.submit_transaction.model.SubmitTransactionResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlinx.coroutines.CoroutineScope

/**
 * Submits the confirmed transaction to the chosen account with the chosen funds timing.
 */
internal class SubmitTransactionViewModelImpl(coroutineScopeProvider: CoroutineScope? = null) : BaseViewModel(coroutineScopeProvider) {

    private val repository: SubmitTransactionRepository by lazy {
        ingoApplicationState[SubmitTransactionRepository::class] as SubmitTransactionRepository
    }

    /**
     * Declared nullable, but this class only posts a response object here. VoidNoticeFragment
     * treats any emission as a completed submit.
     */
    private val mutableSubmitTransactionResponse = MutableLiveData<SubmitTransactionResponse?>()
    val submitTransactionResponse: LiveData<SubmitTransactionResponse?> = mutableSubmitTransactionResponse

    fun submitTransaction(transactionReferenceNumber: String, promoCode: String, accountIdentifier: String, fundsTiming: FundsTiming) {
        runSingleUseCase {
            // A null result ends the block, so nothing is posted.
            val response = valueOrFailure {
                repository.submitTransaction(transactionReferenceNumber, promoCode, accountIdentifier, fundsTiming)
            } ?: return@runSingleUseCase
            onUseCaseSuccess { mutableSubmitTransactionResponse.postValue(response) }
        }
    }
}
