package com.garvivo.widget.spending

/**
 * A [SpendingTrendState] is a status that describe the trend of a user's monthly spend.
 * It is determined by [current spend] compare to [last month spend]
 */
sealed class SpendingTrendState {
    /**
     * Only the more and less states carry an amount; the other two states carry none.
     */
    data class MoreThanLastMonth(val trendAmount: Double) : SpendingTrendState()

    data class LessThanLastMonth(val trendAmount: Double) : SpendingTrendState()

    data object OnParWithLastMonth : SpendingTrendState()

    data object NoLastMonthSpending : SpendingTrendState()
}
