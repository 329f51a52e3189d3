package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * Represents a generic error response returned when an error occurs during a request.
 *
 * This class extends [ErrorResponse] and contains information about the error.
 *
 * @property errorCode The code identifying the error.
 * @property title The title of the error.
 * @property status The status code of the error.
 * @property detail A detailed description of the error.
 * @property traceId An optional trace ID for the error.
 * @property type The type of error.
 */
@Serializable
data class GenericErrorResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String,
) : ErrorResponse()
