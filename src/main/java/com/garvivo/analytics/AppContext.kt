/*
 * Serializable holder for an app's build, name, version and namespace, each of which may be null.
 */
package com.garvivo.analytics

import kotlinx.serialization.Serializable

@Serializable
data class AppContext(
    val build: String?,
    val name: String?,
    val version: String?,
    val namespace: String?
)
