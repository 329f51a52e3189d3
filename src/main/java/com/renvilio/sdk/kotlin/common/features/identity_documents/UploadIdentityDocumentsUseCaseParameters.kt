package com.renvilio.sdk.kotlin.common.features.identity_documents

/**
 * Base64 JPEGs of both sides of the identity document and of the customer's face.
 */
data class UploadIdentityDocumentsUseCaseParameters(
    val frontIdentificationDocumentImage: String,
    val backIdentificationDocumentImage: String,
    val customerSelfieImage: String
)
