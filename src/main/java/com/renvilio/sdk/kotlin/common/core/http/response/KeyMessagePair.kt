/*
 * Holds one key with its message text as a kotlinx-serializable value.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

@Serializable
data class KeyMessagePair(
    val key: String,
    val message: String
)
