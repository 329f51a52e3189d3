/*
 * Confirms an amount by passing both arguments unchanged to a ConfirmAmountApi that is taken from
 * ingoApplicationState on first use.
 */
package com.renvilio.sdk.kotlin.common.features.confirm_amount

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

class ConfirmAmountRepositoryImpl : ConfirmAmountRepository {
    /**
     * The lookup waits until the first confirmAmount call, so the shared state must hold the api
     * by then; the cast throws if the entry is missing or has another type.
     */
    private val confirmAmountApi: ConfirmAmountApi by lazy {
        ingoApplicationState[ConfirmAmountApi::class] as ConfirmAmountApi
    }

    override suspend fun confirmAmount(
        amount: Long,
        transactionReferenceNumber: String,
    ): Either<Failure, ConfirmAmountResponse> {
        return confirmAmountApi.confirmAmount(
            amount,
            transactionReferenceNumber
        )
    }
}
