/*
 * Holds the data sent to submit a transaction, including the caller's location alongside the
 * identifiers.
 */
package com.renvilio.sdk.kotlin.common.features.submit_transaction.model

import com.renvilio.sdk.kotlin.common.features.location.LocationData
import kotlinx.serialization.Serializable

/**
 * No property has a default, so each one must be supplied.
 */
@Serializable
internal data class SubmitTransactionRequest(
    val transactionReferenceNumber: String,
    val promoCode: String,
    val accountIdentifier: String,
    val fundsTiming: String,
    val geoLocation: LocationData,
)
