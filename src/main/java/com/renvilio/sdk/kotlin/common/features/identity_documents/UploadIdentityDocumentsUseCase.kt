/*
 * Use case that adds the customerId from the IngoBaseConfiguration in ingoApplicationState to the
 * three images in its parameters and uploads them through IdentityDocumentsRepository.
 */
package com.renvilio.sdk.kotlin.common.features.identity_documents

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.common.features.identity_documents.model.IdentityDocumentsResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Uploads the documents for the customer of the configuration.
 */
class UploadIdentityDocumentsUseCase : UseCase<IdentityDocumentsResponse, UploadIdentityDocumentsUseCaseParameters>() {
    private val identityDocumentsRepository: IdentityDocumentsRepository by lazy {
        ingoApplicationState[IdentityDocumentsRepository::class] as IdentityDocumentsRepository
    }

    /**
     * The customer id is read on every run rather than cached like the repository, so each run
     * uses whatever configuration ingoApplicationState holds at that moment.
     */
    override suspend fun run(params: UploadIdentityDocumentsUseCaseParameters): Either<Failure, IdentityDocumentsResponse> =
        identityDocumentsRepository.uploadIdentityDocuments(
            params.frontIdentificationDocumentImage,
            params.backIdentificationDocumentImage,
            params.customerSelfieImage,
            (ingoApplicationState[IngoBaseConfiguration::class] as IngoBaseConfiguration).customerId
        )
}
