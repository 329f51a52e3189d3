/*
 * Contract for accepting or declining one LegalDocument, each answering with a Failure or Unit.
 * LegalDocumentRepositoryImpl adds the customer id.
 */
package com.renvilio.sdk.kotlin.common.features.legal_documents

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocument

interface LegalDocumentsRepository {
    suspend fun acceptLegalDocument(document: LegalDocument): Either<Failure, Unit>

    suspend fun declineLegalDocument(document: LegalDocument): Either<Failure, Unit>
}
