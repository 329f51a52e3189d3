/*
 * Serializable response that holds a single field, the transaction reference number.
 */
package com.renvilio.sdk.kotlin.common.features.void_image.model

import kotlinx.serialization.Serializable

@Serializable
data class VoidImageResponse(
    val transactionReferenceNumber: String,
)
