/*
 * Holds one error payload as an ErrorResponse subtype, overriding six of its properties with
 * constructor values.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * Only traceId has a default, so decoding accepts input without it; the other five fields are
 * required.
 */
@Serializable
data class IdentityVerificationRequiredResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse()
