/*
 * Models an error body that also describes a transaction still in progress, overriding members
 * declared by TransactionValidationErrorResponse.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * When decoding, traceId may be absent from the input because it has a default; every other
 * property must be present.
 */
@Serializable
data class TransactionInProgressResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String,
    override val transaction: TransactionInProgressInformation
) : TransactionValidationErrorResponse()
