/*
 * Contract for starting an identity document upload from UploadIdentityDocumentsUseCaseParameters,
 * returning nothing.
 */
package com.renvilio.sdk.kotlin.common.features.identity_documents

interface IdentityDocumentsViewModel {
    fun uploadIdentityDocuments(identityDocuments: UploadIdentityDocumentsUseCaseParameters)
}
