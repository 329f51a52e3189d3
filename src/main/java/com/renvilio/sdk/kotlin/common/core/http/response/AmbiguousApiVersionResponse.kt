/*
 * Serializable error body that fills the overridden ErrorResponse properties from its constructor.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

@Serializable
data class AmbiguousApiVersionResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String,
): ErrorResponse()
