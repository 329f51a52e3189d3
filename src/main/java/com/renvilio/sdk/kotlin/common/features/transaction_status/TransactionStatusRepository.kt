/*
 * Declares the status lookup that GetTransactionStatusUseCase calls, taking a transaction
 * reference number and returning a Failure or the decoded status.
 */
package com.renvilio.sdk.kotlin.common.features.transaction_status

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.transaction_status.model.TransactionStatusResponse

interface TransactionStatusRepository {
    suspend fun getTransactionStatus(transactionReferenceNumber: String): Either<Failure, TransactionStatusResponse>
}
