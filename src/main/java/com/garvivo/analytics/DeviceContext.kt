/*
 * Serializable description of a device; advertisingId and adTrackingEnabled use snake_case JSON
 * names, and id and advertisingId may be left null.
 */
package com.garvivo.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DeviceContext(
    val id: String? = null,
    val manufacturer: String,
    val model: String,
    val name: String,
    val type: String,
    @SerialName("advertising_id") val advertisingId: String? = null,
    @SerialName("ad_tracking_enabled") val adTrackingEnabled: Boolean,
)
