/*
 * Serializable spending widget payload: a link flag, daily spending for the current and last
 * month, and an optional threshold.
 */
package com.garvivo.widget.spending

import kotlinx.serialization.Serializable

@Serializable
data class SpendingWidgetResponse(
    val hasLinkedBvOrRm: Boolean,
    val currentMonthDailySpending: List<SpendingData>,
    val lastMonthDailySpending: List<SpendingData>,
    val threshold: Double? = null
)
