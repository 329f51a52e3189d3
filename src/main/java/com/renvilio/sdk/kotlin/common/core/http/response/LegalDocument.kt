/*
 * Describes one legal document by id, URL, type and title, serializable through kotlinx.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

@Serializable
data class LegalDocument(
    val documentId: String,
    val url: String,
    val type: String,
    val title: String,
)
