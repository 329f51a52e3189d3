/*
 * Serializable identity with optional user and anonymous ids, stored under snake_case keys.
 */
package com.garvivo.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CdipIdentityML(
    @SerialName("user_id") val userId: String? = null,
    @SerialName("anonymous_id") val anonymousId: String? = null
)
