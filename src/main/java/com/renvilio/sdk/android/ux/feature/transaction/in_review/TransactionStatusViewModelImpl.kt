/*
 * Fetches a transaction's status from the repository in the shared application state and posts it
 * to status for the in-review screen to observe. The repository is resolved lazily on the first
 * load.
 */
package com.renvilio.sdk.android.ux.feature.transaction.in_review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.transaction_status.TransactionStatusRepository
import com.renvilio.sdk.kotlin.common.features.transaction_status.model.TransactionStatusResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Loads the status (title and details) of a submitted transaction.
 */
class TransactionStatusViewModelImpl : BaseViewModel() {

    private val repository: TransactionStatusRepository by lazy {
        ingoApplicationState[TransactionStatusRepository::class] as TransactionStatusRepository
    }

    private val mutableStatus = MutableLiveData<TransactionStatusResponse>()
    val status: LiveData<TransactionStatusResponse> = mutableStatus

    fun loadStatus(transactionReferenceNumber: String) {
        runSingleUseCase {
            // A null from valueOrFailure ends the block and leaves status unchanged.
            val response = valueOrFailure { repository.getTransactionStatus(transactionReferenceNumber) } ?: return@runSingleUseCase
            onUseCaseSuccess { mutableStatus.postValue(response) }
        }
    }
}
