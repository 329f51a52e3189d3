/*
 * Serializable request body that pairs a transaction reference number with a void-check image
 * string.
 */
package com.renvilio.sdk.kotlin.common.features.void_image.model

import kotlinx.serialization.Serializable

@Serializable
data class VoidImageRequest(
    val transactionReferenceNumber: String,
    val voidCheckImage: String,
)
