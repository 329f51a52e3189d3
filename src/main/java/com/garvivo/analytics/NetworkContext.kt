/*
 * Holds serializable connection flags and an optional carrier name that defaults to null.
 */
package com.garvivo.analytics

import kotlinx.serialization.Serializable

@Serializable
data class NetworkContext(
    val wifi: Boolean,
    val cellular: Boolean,
    val bluetooth: Boolean,
    val carrier: String? = null
)
