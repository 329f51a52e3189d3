package com.garvivo.widget.spending

import com.garvivo.R
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Format for hosting static month with 3 chars
 * For example, 'Feb' / 'Dec'
 */
val monthDateFormatter = DateTimeFormatter.ofPattern("MMM", Locale.US)

// referrer name for spend insights deeplink
internal const val SPENDING_WIDGET_REFERRER_PREFIX = "spending_android_widget_"

/**
 * Deep link url
 */
internal const val DEEPLINK_URI = "garvivo://action"

/**
 * Threshold to define how much different between this month and last month spend to be consider parred
 */
internal const val TREND_ON_PAR_THRESHOLD = 5.0

/**
 * Deeplink action types
 */
internal const val SPENDING_WIDGET_SPEND_INSIGHTS_ACTION_TYPE =
    "SPEND_INSIGHTS/START_INSIGHTS"

/**
 * Initial tab for the spend insights deeplink, kept beside the action type it goes with.
 */
internal const val SPENDING_WIDGET_SPENDING_INITIAL_TAB = "spending"

/**
 * Inactive widget config for medium form widget
 */
internal val SPENDING_WIDGET_MEDIUM_INACTIVE_CONFIG = mapOf(
    SpendingWidgetState.LoggedOut to SpendingWidgetInactiveStateConfig(
        R.drawable.ob_widget_coin,
        R.string.spending_widget_medium_logged_out_description,
        R.string.spending_widget_medium_logged_out_cta
    ),
    SpendingWidgetState.NoBvLinked to SpendingWidgetInactiveStateConfig(
        R.drawable.ob_widget_bank,
        R.string.spending_widget_medium_no_bv_linked_description,
        R.string.spending_widget_medium_no_bv_linked_cta
    ),
    SpendingWidgetState.Error to SpendingWidgetInactiveStateConfig(
        R.drawable.ob_widget_question,
        R.string.spending_widget_medium_error_description,
        R.string.spending_widget_medium_error_cta
    )
)

/**
 * Inactive widget config for small form widget
 */
internal val SPENDING_WIDGET_SMALL_INACTIVE_CONFIG = mapOf(
    SpendingWidgetState.LoggedOut to SpendingWidgetInactiveStateConfig(
        R.drawable.ob_widget_coin,
        R.string.spending_widget_small_logged_out_description,
        R.string.spending_widget_small_logged_out_cta
    ),
    SpendingWidgetState.NoBvLinked to SpendingWidgetInactiveStateConfig(
        R.drawable.ob_widget_bank,
        R.string.spending_widget_small_no_bv_linked_description,
        R.string.spending_widget_small_no_bv_linked_cta
    ),
    SpendingWidgetState.Error to SpendingWidgetInactiveStateConfig(
        R.drawable.ob_widget_question,
        R.string.spending_widget_small_error_description,
        R.string.spending_widget_small_error_cta
    )
)
