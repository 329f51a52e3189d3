/*
 * Serializable error message that supplies the title and description its Message supertype
 * declares.
 */
package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

@Serializable
data class ErrorMessage(
    override val title: String,
    override val description: String,
) : Message()
