/*
 * Serializable pair of a library name and version, both required.
 */
package com.garvivo.analytics

import kotlinx.serialization.Serializable

@Serializable
internal data class LibraryContext(
    val name: String,
    val version: String,
)
