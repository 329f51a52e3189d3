/*
 * Serializable ErrorResponse data class that adds a transactionReferenceNumber; traceId defaults
 * to null, so input without it still decodes, while every other field is required.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

@Serializable
internal data class TransactionInReviewResponse(
    val transactionReferenceNumber: String,
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse()
