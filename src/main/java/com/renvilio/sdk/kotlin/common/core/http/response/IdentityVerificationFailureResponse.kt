package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * The customer's identity could not be verified; only traceId may be absent.
 */
@Serializable
data class IdentityVerificationFailureResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse()
