/*
 * Serializable data holding a description, a number and an availability that may be null.
 */
package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

@Serializable
data class PhoneConfiguration(
    val description: String,
    val availability: String?,
    val number: String
)
