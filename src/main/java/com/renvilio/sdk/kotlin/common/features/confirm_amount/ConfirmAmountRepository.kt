/*
 * Suspending contract that confirms an amount against a transaction reference number and returns
 * either a Failure or a ConfirmAmountResponse.
 */
package com.renvilio.sdk.kotlin.common.features.confirm_amount

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse

interface ConfirmAmountRepository {
    suspend fun confirmAmount(
        amount: Long,
        transactionReferenceNumber: String,
    ): Either<Failure, ConfirmAmountResponse>
}
