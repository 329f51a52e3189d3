/*
 * Packs the three Base64 images and the customer identifier into an IdentityDocumentsRequest and
 * sends it through the IdentityDocumentsApi given to its constructor.
 */
package com.renvilio.sdk.kotlin.common.features.identity_documents

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.identity_documents.model.IdentityDocumentsRequest
import com.renvilio.sdk.kotlin.common.features.identity_documents.model.IdentityDocumentsResponse

class IdentityDocumentsRepositoryImpl(private val api: IdentityDocumentsApi) : IdentityDocumentsRepository {
    /**
     * The arguments go into the request by position, so its constructor order must stay front,
     * back, selfie, identifier.
     */
    override suspend fun uploadIdentityDocuments(
        frontIdentificationDocumentImage: String,
        backIdentificationDocumentImage: String,
        customerSelfieImage: String,
        customerIdentifier: String
    ): Either<Failure, IdentityDocumentsResponse> = api.uploadIdentityDocuments(
        IdentityDocumentsRequest(frontIdentificationDocumentImage, backIdentificationDocumentImage, customerSelfieImage, customerIdentifier)
    )
}
