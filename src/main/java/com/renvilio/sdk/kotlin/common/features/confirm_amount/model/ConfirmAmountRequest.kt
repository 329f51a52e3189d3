/*
 * Serializable data holding a transaction reference number and a keyed amount in cents.
 */
package com.renvilio.sdk.kotlin.common.features.confirm_amount.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmAmountRequest(
    val transactionReferenceNumber: String,
    val keyedAmountInCents: Long,
)
