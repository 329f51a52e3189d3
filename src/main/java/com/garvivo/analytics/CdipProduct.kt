package com.garvivo.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Product/app metadata.
 *
 * @property id Application ID
 * @property versionApp Application version
 * @property build Application build number.
 */
@Serializable
data class CdipProduct(
    val id: Int,
    @SerialName("version_app") val versionApp: String? = null,
    val build: Int? = null
)
