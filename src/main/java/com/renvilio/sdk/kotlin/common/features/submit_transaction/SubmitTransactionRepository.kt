/*
 * Declares the submit step that the use case calls, taking the four values a caller knows and
 * returning either a Failure or the server's SubmitTransactionResponse.
 */
package com.renvilio.sdk.kotlin.common.features.submit_transaction

import com.renvilio.sdk.kotlin.common.constants.FundsTiming
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.submit_transaction.model.SubmitTransactionResponse

internal interface SubmitTransactionRepository {
    suspend fun submitTransaction(
        transactionReferenceNumber: String,
        promoCode: String,
        accountIdentifier: String,
        fundsTiming: FundsTiming
    ): Either<Failure, SubmitTransactionResponse>
}
