package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * Transaction validation error response indicating that a void image is required.
 * @property transaction The transaction data.
 * @property errorCode Error unique ID.
 * @property detail Error details.
 * @property title Error title.
 * @property type Error type classification.
 * @property status HTTP error status.
 * @property traceId Trace ID for debugging purposes.
 */
@Serializable
data class VoidImageRequiredResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String,
    override val transaction: TransactionInProgressInformation
) : TransactionValidationErrorResponse()
