/*
 * Serializable data holding a title and its list of disclaimer strings.
 */
package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

@Serializable
data class VoidDisclaimer(
    val title: String,
    val disclaimers: List<String>,
)
