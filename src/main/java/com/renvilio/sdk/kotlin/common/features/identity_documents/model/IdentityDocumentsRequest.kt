/*
 * Module-internal serializable payload pairing front and back document images and a selfie with a
 * customer identifier, all strings.
 */
package com.renvilio.sdk.kotlin.common.features.identity_documents.model

import kotlinx.serialization.Serializable

@Serializable
internal data class IdentityDocumentsRequest(
    val frontIdentificationDocumentImage: String,
    val backIdentificationDocumentImage: String,
    val customerSelfieImage: String,
    val customerIdentifier: String
)
