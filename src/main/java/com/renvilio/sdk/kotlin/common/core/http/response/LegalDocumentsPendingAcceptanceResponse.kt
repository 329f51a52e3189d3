/*
 * Models a serializable error response listing the legal documents that still await acceptance,
 * and converts it into the SDK result type. The conversion copies this response's error fields and
 * adds the context supplied by the caller.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import com.renvilio.sdk.kotlin.common.model.result.BaseIngoSdkResult
import com.renvilio.sdk.kotlin.common.model.result.LegalDocumentsPendingAcceptanceResult
import kotlinx.serialization.Serializable

@Serializable
internal data class LegalDocumentsPendingAcceptanceResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String,
    val pendingLegalDocuments: List<LegalDocument>
) : ErrorResponse() {
    /**
     * status, traceId and type are not carried into the result; systemTime becomes exitOnUTC.
     */
    override fun mapToSdkResult(lastModule: String, systemTime: Long, transactionReferenceNumber: String?): BaseIngoSdkResult {
        // The document list passes through unchanged. customerIdentifier comes from customerId,
        // which is not one of this class's constructor fields.
        return LegalDocumentsPendingAcceptanceResult(
            exitCode = errorCode,
            exitOnUTC = systemTime,
            customerIdentifier = customerId,
            transactionReferenceNumber = transactionReferenceNumber,
            title = title,
            detail = detail,
            lastModule = lastModule,
            pendingLegalDocuments = pendingLegalDocuments
        )
    }
}
