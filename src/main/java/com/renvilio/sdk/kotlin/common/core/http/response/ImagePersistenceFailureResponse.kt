/*
 * Carries an error payload as an ErrorResponse subtype whose six overridden properties come
 * straight from the constructor.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * When decoding, traceId is optional and becomes null if absent, while errorCode, title, status,
 * detail and type must be present.
 */
@Serializable
data class ImagePersistenceFailureResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse()
