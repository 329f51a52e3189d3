package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * invalidImages names the sides to take again: "FRONT", "BACK".
 */
@Serializable
data class ImageValidationFailureResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String,
    val invalidImages: List<String>
) : ErrorResponse()
