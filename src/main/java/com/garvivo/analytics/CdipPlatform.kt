package com.garvivo.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Platform-specific information
 * - `os`: Operating system number
 * - `version`: OS version string
 * - `lang`: Language code
 * - `time_zone`: Time zone
 */
@Serializable
internal data class CdipPlatform(
    /** Operating system number */
    val os: Int,
    /** OS version string */
    val version: String? = null,
    /** Language code */
    val lang: String? = null,
    /** Time zone */
    @SerialName("time_zone")
    val timeZone: Int? = null,
)
