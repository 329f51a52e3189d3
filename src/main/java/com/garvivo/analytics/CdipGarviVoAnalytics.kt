package com.garvivo.analytics

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// Type definitions for CDIP-related data models

/**
 * GarviVo-specific analytics data
 * - `type`: Type of analytics event
 * - `event`: Event details
 * - `properties`: The event's properties, left out when there are none
 */
@Serializable
internal data class CdipGarviVoAnalytics(
    /** Type of analytics event */
    val type: String? = null,
    /** Event details */
    val event: String? = null,
    /** The event's properties */
    val properties: JsonObject? = null,
)
