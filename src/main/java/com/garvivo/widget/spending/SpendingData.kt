package com.garvivo.widget.spending

import kotlinx.serialization.Serializable

/**
 * Spending data
 * [amount]: spend amount
 * [date]: spend date
 */
@Serializable
data class SpendingData(val amount: Double, val date: String)
