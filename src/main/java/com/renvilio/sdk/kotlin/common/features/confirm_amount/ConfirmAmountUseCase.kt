/*
 * Use case that forwards an amount and a transaction reference to the ConfirmAmountRepository in
 * ingoApplicationState and returns its result as is.
 */
package com.renvilio.sdk.kotlin.common.features.confirm_amount

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse

data class ConfirmAmountUseCaseParameters(val amount: Long, val transactionReferenceNumber: String)

class ConfirmAmountUseCase : UseCase<ConfirmAmountResponse, ConfirmAmountUseCaseParameters>() {
    /**
     * Looked up on the first run, so the repository must be registered in ingoApplicationState by
     * then, or the cast throws.
     */
    private val confirmAmountRepository: ConfirmAmountRepository by lazy {
        ingoApplicationState[ConfirmAmountRepository::class] as ConfirmAmountRepository
    }

    override suspend fun run(params: ConfirmAmountUseCaseParameters): Either<Failure, ConfirmAmountResponse> =
        confirmAmountRepository.confirmAmount(params.amount, params.transactionReferenceNumber)
}
