package com.garvivo.analytics

import kotlinx.serialization.Serializable

// Type definitions for CDIP-related data models

/**
 * GarviVo-specific analytics data
 * - `type`: Type of analytics event
 * - `event`: Event details
 */
@Serializable
internal data class CdipGarviVoAnalytics(
    /** Type of analytics event */
    val type: String? = null,
    /** Event details */
    val event: String? = null,
)
