/*
 * Contract for fetching one page of transaction history, answering with a Failure or a
 * TransactionHistoryResponse. TransactionHistoryRepositoryImpl forwards it to
 * TransactionHistoryApi.
 */
package com.renvilio.sdk.kotlin.common.features.history

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionHistoryResponse

interface TransactionHistoryRepository {
    /**
     * pageNumber counts from 1; the newest transactions come first.
     */
    suspend fun getTransactionHistory(pageNumber: Int, pageSize: Int): Either<Failure, TransactionHistoryResponse>
}
