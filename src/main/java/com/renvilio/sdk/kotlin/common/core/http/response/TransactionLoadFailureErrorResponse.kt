/*
 * Serializable ErrorResponse carrying just the overridden fields; traceId defaults to null, so
 * input without it still decodes.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

@Serializable
internal class TransactionLoadFailureErrorResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse()
