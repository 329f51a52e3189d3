/*
 * Passes the image request straight to TransactionImageApi and adds nothing, so its failures and
 * bytes come back unchanged.
 */
package com.renvilio.sdk.kotlin.common.features.transaction_image

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either

class TransactionImageRepositoryImpl(private val api: TransactionImageApi) : TransactionImageRepository {
    override suspend fun getTransactionImage(transactionReferenceNumber: String): Either<Failure, ByteArray> =
        api.getTransactionImage(transactionReferenceNumber)
}
