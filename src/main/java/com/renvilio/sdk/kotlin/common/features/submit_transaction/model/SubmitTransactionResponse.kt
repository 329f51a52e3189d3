/*
 * Holds the submission reply, which returns only the transaction reference number.
 */
package com.renvilio.sdk.kotlin.common.features.submit_transaction.model

import kotlinx.serialization.Serializable

@Serializable
internal data class SubmitTransactionResponse(
    val transactionReferenceNumber: String,
)
