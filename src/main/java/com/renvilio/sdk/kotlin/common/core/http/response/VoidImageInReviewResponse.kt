/*
 * Serializable error response that pairs the standard error fields with a transaction information
 * object.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * Each field overrides a parent member; only traceId is optional, and it becomes null when the
 * decoded input omits it.
 */
@Serializable
internal data class VoidImageInReviewResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String,
    override val transaction: TransactionInProgressInformation
) : TransactionValidationErrorResponse()
