package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

/**
 * Only availability may be null; url is where the chat opens.
 */
@Serializable
data class ChatConfiguration(
    val description: String,
    val availability: String?,
    val url: String,
)
