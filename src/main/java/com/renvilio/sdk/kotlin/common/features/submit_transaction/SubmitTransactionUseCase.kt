/*
 * Runs a transaction submission from one parameters object: the repository comes lazily from
 * ingoApplicationState, and run spreads the parameters into its call.
 */
package com.renvilio.sdk.kotlin.common.features.submit_transaction

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.constants.FundsTiming
import com.renvilio.sdk.kotlin.common.features.submit_transaction.model.SubmitTransactionResponse

data class SubmitTransactionUseCaseParameters(
    val transactionReferenceNumber: String,
    val promoCode: String,
    val accountIdentifier: String,
    val fundsTiming: FundsTiming
)

internal class SubmitTransactionUseCase : UseCase<SubmitTransactionResponse, SubmitTransactionUseCaseParameters>() {
    /**
     * Looked up once, on first use, so the repository must be registered before the first run and
     * a later replacement is not seen; anything other than a SubmitTransactionRepository under
     * that key makes the cast throw.
     */
    private val submitTransactionRepository: SubmitTransactionRepository by lazy {
        ingoApplicationState[SubmitTransactionRepository::class] as SubmitTransactionRepository
    }

    override suspend fun run(params: SubmitTransactionUseCaseParameters): Either<Failure, SubmitTransactionResponse> =
        submitTransactionRepository.submitTransaction(
            params.transactionReferenceNumber,
            params.promoCode,
            params.accountIdentifier,
            params.fundsTiming
        )
}
