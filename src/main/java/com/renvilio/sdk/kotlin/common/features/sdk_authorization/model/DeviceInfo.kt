/*
 * Immutable device model and version strings, encodable and decodable through
 * kotlinx.serialization.
 */
package com.renvilio.sdk.kotlin.common.features.sdk_authorization.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfo(
    val modelNumber: String,
    val platformVersion: String,
    val osVersion: String
)
