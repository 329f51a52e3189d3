package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * The open transaction that an error about it names.
 */
@Serializable
data class TransactionInProgressInformation(
    val transactionReferenceNumber: String,
)
