/*
 * Serializable record of analytics context: nested app, device and OS details, with traits kept as
 * raw JSON.
 */
package com.garvivo.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * When decoding, only app, locale and os are required; absent fields become null, and userAgent
 * reads the user_agent key.
 */
@Serializable
internal data class SegmentContext(
    val app: AppContext,
    val device: DeviceContext? = null,
    val library: LibraryContext? = null,
    val locale: String,
    val network: NetworkContext? = null,
    val os: OsContext,
    val screen: ScreenContext? = null,
    @SerialName("user_agent") val userAgent: String? = null,
    val timezone: String? = null,
    val traits: JsonObject? = null
)
