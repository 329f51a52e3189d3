/*
 * Use case that asks the TransactionHistoryRepository from ingoApplicationState for one page of
 * transactions, given a page number and a page size.
 */
package com.renvilio.sdk.kotlin.common.features.history

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionHistoryResponse

/**
 * pageNumber counts from 1, per the repository contract. Neither value is checked before it
 * reaches the query string.
 */
data class GetTransactionHistoryUseCaseParameters(val pageNumber: Int, val pageSize: Int)

class GetTransactionHistoryUseCase : UseCase<TransactionHistoryResponse, GetTransactionHistoryUseCaseParameters>() {
    private val transactionHistoryRepository: TransactionHistoryRepository by lazy {
        ingoApplicationState[TransactionHistoryRepository::class] as TransactionHistoryRepository
    }

    override suspend fun run(params: GetTransactionHistoryUseCaseParameters): Either<Failure, TransactionHistoryResponse> =
        transactionHistoryRepository.getTransactionHistory(params.pageNumber, params.pageSize)
}
