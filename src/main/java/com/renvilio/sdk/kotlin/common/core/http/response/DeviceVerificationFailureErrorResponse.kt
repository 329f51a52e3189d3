/*
 * Holds a decoded device verification failure error body; it has no override of its own, so its
 * mapping comes from ErrorResponse.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

@Serializable
data class DeviceVerificationFailureErrorResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse()
