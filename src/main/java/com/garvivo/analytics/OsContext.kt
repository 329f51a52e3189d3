/*
 * Holds a serializable name and version, both required strings with no defaults.
 */
package com.garvivo.analytics

import kotlinx.serialization.Serializable

@Serializable
data class OsContext(
    val name: String,
    val version: String
)
