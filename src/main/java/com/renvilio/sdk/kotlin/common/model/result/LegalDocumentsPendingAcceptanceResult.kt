package com.renvilio.sdk.kotlin.common.model.result

import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocument
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The exit of a customer who declined a legal document, with the documents still pending.
 */
@Serializable
@SerialName("LegalDocumentsPendingAcceptanceResult")
class LegalDocumentsPendingAcceptanceResult(
    override val exitCode: String,
    override val exitOnUTC: Long,
    override val customerIdentifier: String,
    override val transactionReferenceNumber: String?,
    override val title: String,
    override val detail: String,
    override val lastModule: String,
    val pendingLegalDocuments: List<LegalDocument>
) : BaseIngoSdkResult()
