/*
 * Serializable Message subtype that pairs a module name with the title and description that
 * Message declares.
 */
package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

@Serializable
public data class ModuleExitMessage(
    val moduleName: String,
    override val title: String,
    override val description: String,
) : Message()
