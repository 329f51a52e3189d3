/*
 * Serializable email support details, where availability is the only field that may be null.
 */
package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailConfiguration(
    val description: String,
    val availability: String?,
    val email: String,
)
