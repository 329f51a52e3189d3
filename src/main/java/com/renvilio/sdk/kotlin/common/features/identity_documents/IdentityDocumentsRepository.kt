package com.renvilio.sdk.kotlin.common.features.identity_documents

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.identity_documents.model.IdentityDocumentsResponse

interface IdentityDocumentsRepository {
    /**
     * The three images are Base64 JPEGs: both sides of an identity document and a selfie.
     */
    suspend fun uploadIdentityDocuments(
        frontIdentificationDocumentImage: String,
        backIdentificationDocumentImage: String,
        customerSelfieImage: String,
        customerIdentifier: String
    ): Either<Failure, IdentityDocumentsResponse>
}
