/*
 * Public serializable result holding a title and a details string, both required when decoding.
 */
package com.renvilio.sdk.kotlin.common.features.identity_documents.model

import kotlinx.serialization.Serializable

@Serializable
data class IdentityDocumentsResponse(
    val title: String,
    val details: String
)
