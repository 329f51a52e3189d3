/*
 * Serializable result that holds a transaction reference number and an OCR amount in cents, which
 * may be null.
 */
package com.renvilio.sdk.kotlin.common.features.check_images.model

import kotlinx.serialization.Serializable

@Serializable
internal data class OcrResponse(
    val transactionReferenceNumber: String,
    val ocrAmountInCents: Long?
)
