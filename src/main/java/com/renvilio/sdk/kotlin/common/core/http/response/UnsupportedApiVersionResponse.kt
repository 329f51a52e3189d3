/*
 * Holds a kotlinx-serializable error payload whose properties override those of ErrorResponse.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * Only traceId may be missing from decoded input, becoming null; the other fields are required.
 */
@Serializable
data class UnsupportedApiVersionResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse()
