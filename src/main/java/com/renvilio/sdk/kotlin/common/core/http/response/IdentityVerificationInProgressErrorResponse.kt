/*
 * Models an identity-verification-in-progress error body for kotlinx.serialization, filling the
 * fields that ErrorResponse declares.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * Only traceId may be absent, becoming null; decoding fails if any other field is missing.
 */
@Serializable
internal data class IdentityVerificationInProgressErrorResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse()
