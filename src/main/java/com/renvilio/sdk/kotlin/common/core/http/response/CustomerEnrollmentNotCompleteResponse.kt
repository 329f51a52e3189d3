/*
 * Decodes an enrollment-not-complete error body from JSON and converts it into an SDK result
 * through mapToSdkResult.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import com.renvilio.sdk.kotlin.common.model.result.BaseIngoSdkResult
import com.renvilio.sdk.kotlin.common.model.result.CustomerEnrollmentNotCompleteResult
import kotlinx.serialization.Serializable

/**
 * Only traceId may be absent from the JSON because it defaults to null; every other field is
 * required.
 */
@Serializable
data class CustomerEnrollmentNotCompleteResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse() {

    override fun mapToSdkResult(
        lastModule: String,
        systemTime: Long,
        transactionReferenceNumber: String?
    ): BaseIngoSdkResult {
        // The title and detail pass through unchanged, tagged with CUSTOMER_EXIT_SDK and the
        // caller's module, time and reference.
        return CustomerEnrollmentNotCompleteResult(
            CUSTOMER_EXIT_SDK,
            systemTime,
            customerId,
            transactionReferenceNumber,
            title,
            detail,
            lastModule
        )
    }
}
