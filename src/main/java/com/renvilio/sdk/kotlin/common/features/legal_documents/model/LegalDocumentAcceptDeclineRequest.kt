/*
 * Serializable request body that carries the customer, document and document-type identifiers as
 * plain strings.
 */
package com.renvilio.sdk.kotlin.common.features.legal_documents.model

import kotlinx.serialization.Serializable

@Serializable
data class LegalDocumentAcceptDeclineRequest(
    val customerId: String,
    val documentId: String,
    val documentType: String
)
