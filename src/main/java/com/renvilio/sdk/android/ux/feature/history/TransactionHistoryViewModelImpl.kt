/*
 * Each public method launches one coroutine through runSingleUseCase, fetches its repository from
 * ingoApplicationState by class at call time, and runs the call through valueOrFailure. A success
 * is posted to that method's LiveData. A failure or exception goes to the shared failure LiveData
 * and leaves the other LiveData untouched.
 */
package com.renvilio.sdk.android.ux.feature.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.history.TransactionHistoryRepository
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionHistoryResponse
import com.renvilio.sdk.kotlin.common.features.transaction_image.TransactionImageRepository
import com.renvilio.sdk.kotlin.common.features.void_image.VoidImageRepository
import com.renvilio.sdk.kotlin.common.features.void_image.model.VoidImageResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * The customer's transactions page by page (newest first), a transaction's check image and the
 * upload of the voided check's picture.
 */
class TransactionHistoryViewModelImpl : BaseViewModel() {

    private val mutableHistoryPage = MutableLiveData<TransactionHistoryResponse>()
    val historyPage: LiveData<TransactionHistoryResponse> = mutableHistoryPage

    private val mutableCheckImage = MutableLiveData<ByteArray>()
    val checkImage: LiveData<ByteArray> = mutableCheckImage

    private val mutableVoidImageResponse = MutableLiveData<VoidImageResponse>()
    val voidImageResponse: LiveData<VoidImageResponse> = mutableVoidImageResponse

    fun loadPage(pageNumber: Int) = runSingleUseCase {
        // The cast fails if the application state holds no such repository, for example after the
        // activity has cleared the state.
        val repository = ingoApplicationState[TransactionHistoryRepository::class] as TransactionHistoryRepository
        valueOrFailure { repository.getTransactionHistory(pageNumber, PAGE_SIZE) }?.let { mutableHistoryPage.postValue(it) }
    }

    fun loadCheckImage(transactionReferenceNumber: String) = runSingleUseCase {
        val repository = ingoApplicationState[TransactionImageRepository::class] as TransactionImageRepository
        valueOrFailure { repository.getTransactionImage(transactionReferenceNumber) }?.let { mutableCheckImage.postValue(it) }
    }

    fun uploadVoidImage(transactionReferenceNumber: String, voidCheckImage: String) = runSingleUseCase {
        val repository = ingoApplicationState[VoidImageRepository::class] as VoidImageRepository
        // Only the upload's response is posted; TransactionDetailFragment exits the SDK on it.
        valueOrFailure { repository.uploadVoidImage(transactionReferenceNumber, voidCheckImage) }?.let { mutableVoidImageResponse.postValue(it) }
    }

    companion object {
        /**
         * TransactionHistoryFragment also uses this to turn its item count into the next page
         * number, so the two must agree.
         */
        const val PAGE_SIZE = 20
    }
}
