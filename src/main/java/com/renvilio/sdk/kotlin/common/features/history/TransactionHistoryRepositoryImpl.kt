/*
 * Implements TransactionHistoryRepository by forwarding the page number and size unchanged to the
 * TransactionHistoryApi given to its constructor, returning the API's Either as is.
 */
package com.renvilio.sdk.kotlin.common.features.history

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionHistoryResponse

class TransactionHistoryRepositoryImpl(private val api: TransactionHistoryApi) : TransactionHistoryRepository {
    override suspend fun getTransactionHistory(pageNumber: Int, pageSize: Int): Either<Failure, TransactionHistoryResponse> =
        api.getTransactionHistory(pageNumber, pageSize)
}
