/*
 * Fetches a transaction's status by passing the reference number to the
 * TransactionStatusRepository held in ingoApplicationState.
 */
package com.renvilio.sdk.kotlin.common.features.transaction_status

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.features.transaction_status.model.TransactionStatusResponse

/**
 * params is the transaction reference number.
 */
class GetTransactionStatusUseCase : UseCase<TransactionStatusResponse, String>() {
    /**
     * Resolved lazily, once; it must be registered before the first run, and a value of another
     * type under that key makes the cast throw.
     */
    private val transactionStatusRepository: TransactionStatusRepository by lazy {
        ingoApplicationState[TransactionStatusRepository::class] as TransactionStatusRepository
    }

    override suspend fun run(params: String): Either<Failure, TransactionStatusResponse> =
        transactionStatusRepository.getTransactionStatus(params)
}
