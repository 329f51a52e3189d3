/*
 * Holds a transaction's reference number, title and details, marked @Serializable so
 * kotlinx.serialization can encode and decode it.
 */
package com.renvilio.sdk.kotlin.common.features.transaction_status.model

import kotlinx.serialization.Serializable

@Serializable
data class TransactionStatusResponse(
                val transactionReferenceNumber: String,
                val title: String,
                val details: String
)
