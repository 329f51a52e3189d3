/*
 * Immutable app name and version pair, encodable and decodable through kotlinx.serialization.
 */
package com.renvilio.sdk.kotlin.common.features.sdk_authorization.model

import kotlinx.serialization.Serializable

@Serializable
data class PartnerAppInfo(
    val version: String,
    val name: String
)
