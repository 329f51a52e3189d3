package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

/**
 * Each fee as a percentage of the check's face value.
 */
@Serializable
data class FeesConfigurations(
    val inMinutesFeePercentage: Double,
    val inDaysFeePercentage: Double,
)
