/*
 * Turns a LegalDocument into an accept or decline request with the configured customer id and
 * sends it through LegalDocumentsApi. Both actions share one request builder.
 */
package com.renvilio.sdk.kotlin.common.features.legal_documents

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocument
import com.renvilio.sdk.kotlin.common.features.legal_documents.model.LegalDocumentAcceptDeclineRequest
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

class LegalDocumentRepositoryImpl(private val api: LegalDocumentsApi) : LegalDocumentsRepository {
    override suspend fun acceptLegalDocument(document: LegalDocument): Either<Failure, Unit> =
        api.acceptLegalDocument(request(document))

    override suspend fun declineLegalDocument(document: LegalDocument): Either<Failure, Unit> =
        api.declineLegalDocument(request(document))

    /**
     * Reads customerId from ingoApplicationState on each call and copies documentId and type from
     * the document. Accept and decline send identical bodies; only the endpoint differs.
     */
    private fun request(document: LegalDocument) = LegalDocumentAcceptDeclineRequest(
        customerId = (ingoApplicationState[IngoBaseConfiguration::class] as IngoBaseConfiguration).customerId,
        documentId = document.documentId,
        documentType = document.type
    )
}
