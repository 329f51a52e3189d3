/*
 * Fetches a transaction's check image by handing the reference number to the
 * TransactionImageRepository taken from ingoApplicationState.
 */
package com.renvilio.sdk.kotlin.common.features.transaction_image

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * params is the transaction reference number; the result is the check's JPEG bytes.
 */
class GetTransactionImageUseCase : UseCase<ByteArray, String>() {
    /**
     * Resolved once, on first use; the value registered under this key must be a
     * TransactionImageRepository or the cast throws then.
     */
    private val transactionImageRepository: TransactionImageRepository by lazy {
        ingoApplicationState[TransactionImageRepository::class] as TransactionImageRepository
    }

    override suspend fun run(params: String): Either<Failure, ByteArray> =
        transactionImageRepository.getTransactionImage(params)
}
