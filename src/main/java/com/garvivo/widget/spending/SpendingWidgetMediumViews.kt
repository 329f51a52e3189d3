/*
 * Builds the RemoteViews for the medium spending widget in its active, active-with-no-spending and
 * inactive states, each wired to a click intent carrying the widget state and MEDIUM size. The
 * active builder turns this and last month's daily spending into cumulative series, takes their
 * totals and classifies a SpendingTrendState. That state then drives the last-month label, the
 * indicator colour, the chart and the trend row. setTrendState puts every trend view into a fixed
 * baseline before showNoLastMonth, showTrend or the on-par branch override only what differs.
 */
package com.garvivo.widget.spending

import android.app.PendingIntent
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.garvivo.R
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs

fun createSpendingWidgetMediumActiveView(
    context: Context,
    appWidgetId: Int,
    response: SpendingWidgetResponse,
) = RemoteViews(context.packageName, R.layout.spending_widget_medium_active).apply {
    // Running totals of daily spending, one entry per day
    val currentMonthAmounts = response.currentMonthDailySpending
        .map { dailySpending -> dailySpending.amount }
    // For amounts [5.0, 0.0, 12.5] runningReduce gives [5.0, 5.0, 17.5]; an empty month yields an
    // empty list, so the totals below fall back to 0.0 through lastOrNull.
    val currentMonthDailyCumulativeAmounts =
        currentMonthAmounts.runningReduce { acc, x -> acc + x }
    val lastMonthAmounts = response.lastMonthDailySpending
        .map { dailySpending -> dailySpending.amount }
    val lastMonthDailyCumulativeAmounts =
        lastMonthAmounts.runningReduce { acc, x -> acc + x }
    // A last month with no entries gives 0.0 here, which the classifier maps to
    // NoLastMonthSpending whatever the threshold is.
    val lastMonthTotal = lastMonthDailyCumulativeAmounts.lastOrNull() ?: 0.0
    val currentMonthTotal = currentMonthDailyCumulativeAmounts.lastOrNull() ?: 0.0
    // A missing threshold counts as 0.0, and this value is what the classifier compares against
    // TREND_ON_PAR_THRESHOLD as its trend amount.
    val threshold = response.threshold ?: 0.0
    val trendState = getSpendingWidgetMediumTrendState(lastMonthTotal, threshold)
    // Taken from the device's current date in the system zone; setTrendState also reuses it as the
    // no-last-month label.
    val currentMonthText = LocalDate.now(ZoneId.systemDefault()).format(monthDateFormatter)

    setTextViewText(
        R.id.spending_widget_medium_active_amount,
        context.getString(
            R.string.spending_widget_medium_active_amount_format,
            formatCurrentMonthAmount(currentMonthTotal),
        )
    )
    setTextViewText(
        R.id.spending_widget_medium_active_current_month_text,
        currentMonthText,
    )
    if (trendState !is SpendingTrendState.NoLastMonthSpending) {
        // Only written when there was last-month spending. minusMonths(1) clamps to the last valid
        // day, so on 31 March it gives 28 or 29 February and still names the previous month.
        setTextViewText(
            R.id.spending_widget_medium_active_last_month_text,
            context.getString(
                R.string.spending_widget_medium_active_last_month_format,
                LocalDate.now(ZoneId.systemDefault()).minusMonths(1).format(monthDateFormatter),
                formatLastMonthAmount(lastMonthTotal),
            )
        )
    }

    // setColorFilter is called reflectively on the indicator with an ARGB colour int already
    // resolved from the resource.
    setInt(
        R.id.spending_widget_medium_active_current_month_indicator,
        "setColorFilter",
        getCurrentMonthIndicatorColor(context, trendState),
    )

    val chartBitmap = createTrendChartBitmap(
        context,
        currentMonthDailyCumulativeAmounts,
        lastMonthDailyCumulativeAmounts,
        trendState,
    )
    setImageViewBitmap(
        R.id.spending_widget_medium_active_chart,
        chartBitmap,
    )

    // Runs after the texts above, so the visibilities set here decide which of them actually show.
    setTrendState(context, this, trendState, currentMonthText)

    val pendingIntent = createSpendInsightsPendingIntent(
        context,
        appWidgetId,
        SpendingWidgetState.Active(response),
        SpendingWidgetSize.MEDIUM,
    )
    setOnClickPendingIntent(
        R.id.spending_widget_medium_active,
        pendingIntent,
    )
}

/**
 * With nothing to plot, only the current month label and a click intent carrying ActiveNoSpending
 * are set.
 */
fun createSpendingWidgetMediumActiveNoSpendingView(context: Context, appWidgetId: Int) =
    RemoteViews(context.packageName, R.layout.spending_widget_medium_active_no_spending).apply {
        val monthText = LocalDate.now(ZoneId.systemDefault()).format(monthDateFormatter)
        setTextViewText(
            R.id.spending_widget_medium_no_spending_current_month_text,
            monthText,
        )
        val pendingIntent =
            createSpendInsightsPendingIntent(
                context,
                appWidgetId,
                SpendingWidgetState.ActiveNoSpending,
                SpendingWidgetSize.MEDIUM,
            )
        setOnClickPendingIntent(
            R.id.spending_widget_medium_active_no_spending,
            pendingIntent,
        )
    }

fun createSpendingWidgetMediumInactiveView(
    context: Context,
    appWidgetId: Int,
    state: SpendingWidgetState,
): RemoteViews {
    // For a Map, getValue throws NoSuchElementException when the state has no entry, so any state
    // passed here must be a key of SPENDING_WIDGET_MEDIUM_INACTIVE_CONFIG.
    val widgetInactiveConfig = SPENDING_WIDGET_MEDIUM_INACTIVE_CONFIG.getValue(state)

    return RemoteViews(
        context.packageName,
        R.layout.spending_widget_medium_inactive,
    ).apply {
        setImageViewResource(
            R.id.spending_widget_medium_inactive_icon,
            widgetInactiveConfig.icon,
        )
        setTextViewText(
            R.id.spending_widget_medium_inactive_description,
            context.getString(widgetInactiveConfig.description),
        )
        setTextViewText(
            R.id.spending_widget_medium_inactive_cta,
            context.getString(widgetInactiveConfig.cta),
        )
        val widgetPendingIntent =
            createSpendInsightsPendingIntent(
                context,
                appWidgetId,
                state,
                SpendingWidgetSize.MEDIUM,
            )
        setOnClickPendingIntent(
            R.id.spending_widget_medium_inactive,
            widgetPendingIntent,
        )
    }
}

/**
 * Before the branch runs, every trend view gets an explicit visibility. The month and trend rows,
 * the arrow and the amount text are shown, while the on-par text and both no-last-month views are
 * hidden. This way the result does not depend on layout defaults.
 */
private fun setTrendState(
    context: Context,
    views: RemoteViews,
    trendState: SpendingTrendState,
    currentMonthText: String,
) = with(views) {
    setViewVisibility(
        R.id.spending_widget_medium_active_month_row,
        View.VISIBLE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_trend_row,
        View.VISIBLE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_trend_icon,
        View.VISIBLE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_trend_text,
        View.VISIBLE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_trend_text_on_par,
        View.GONE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_no_last_month_indicator,
        View.GONE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_no_last_month_text,
        View.GONE,
    )
    when (trendState) {
        is SpendingTrendState.NoLastMonthSpending -> {
            showNoLastMonth(views, currentMonthText)
        }
        is SpendingTrendState.LessThanLastMonth -> {
            // abs drops the sign of a falling trend, so a trend amount of -40.0 is shown as 40.0
            // beside a down arrow in teal.
            showTrend(
                context,
                views,
                R.drawable.ob_widget_arrow_down,
                context.getString(
                    R.string.spending_widget_medium_active_trend_format,
                    formatCurrentMonthAmount(abs(trendState.trendAmount)),
                ),
                R.color.contextual_medium_teal,
            )
        }
        is SpendingTrendState.MoreThanLastMonth -> {
            showTrend(
                context,
                views,
                R.drawable.ob_widget_arrow_up,
                context.getString(
                    R.string.spending_widget_medium_active_trend_format,
                    formatCurrentMonthAmount(trendState.trendAmount),
                ),
                R.color.content_negative,
            )
        }
        is SpendingTrendState.OnParWithLastMonth -> {
            // The arrow and amount text are swapped for the on-par text, and the month row stays
            // visible from the baseline.
            setViewVisibility(
                R.id.spending_widget_medium_active_trend_icon,
                View.GONE,
            )
            setViewVisibility(
                R.id.spending_widget_medium_active_trend_text,
                View.GONE,
            )
            setViewVisibility(
                R.id.spending_widget_medium_active_trend_text_on_par,
                View.VISIBLE,
            )
        }
    }
}

/**
 * Relies on the baseline from setTrendState: the trend row stays visible and the on-par text
 * hidden, and only the views listed here change.
 */
private fun showNoLastMonth(
    views: RemoteViews,
    currentMonthText: String,
) = views.apply {
    setViewVisibility(
        R.id.spending_widget_medium_active_month_row,
        View.GONE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_trend_icon,
        View.GONE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_trend_text,
        View.GONE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_no_last_month_indicator,
        View.VISIBLE,
    )
    setViewVisibility(
        R.id.spending_widget_medium_active_no_last_month_text,
        View.VISIBLE,
    )
    setTextViewText(
        R.id.spending_widget_medium_active_no_last_month_text,
        currentMonthText,
    )
}

/**
 * Sets each view it touches explicitly, so it does not depend on the baseline. textColor is a
 * colour resource id that ContextCompat.getColor resolves into the ARGB int setTextColor needs.
 */
private fun showTrend(
    context: Context,
    views: RemoteViews,
    iconRes: Int,
    text: CharSequence,
    textColor: Int,
) {
    views.setViewVisibility(
        R.id.spending_widget_medium_active_trend_icon,
        View.VISIBLE,
    )
    views.setImageViewResource(
        R.id.spending_widget_medium_active_trend_icon,
        iconRes,
    )
    views.setViewVisibility(
        R.id.spending_widget_medium_active_trend_text_on_par,
        View.GONE,
    )
    views.setViewVisibility(
        R.id.spending_widget_medium_active_trend_text,
        View.VISIBLE,
    )
    views.setTextViewText(
        R.id.spending_widget_medium_active_trend_text,
        text,
    )
    views.setTextColor(
        R.id.spending_widget_medium_active_trend_text,
        ContextCompat.getColor(context, textColor),
    )
}

/**
 * The checks run in order, and a lastMonthTotal at or below zero wins over any trend amount. With
 * T as TREND_ON_PAR_THRESHOLD, a trend amount below -T is LessThanLastMonth and one from -T to T
 * inclusive is on par. Anything above T is MoreThanLastMonth, so a total of 120.0 with trend
 * amount exactly T gives OnParWithLastMonth.
 */
private fun getSpendingWidgetMediumTrendState(lastMonthTotal: Double, trendAmount: Double) =
    when {
        lastMonthTotal <= 0 -> SpendingTrendState.NoLastMonthSpending
        trendAmount < -TREND_ON_PAR_THRESHOLD -> SpendingTrendState.LessThanLastMonth(trendAmount)
        trendAmount <= TREND_ON_PAR_THRESHOLD -> SpendingTrendState.OnParWithLastMonth
        else -> SpendingTrendState.MoreThanLastMonth(trendAmount)
    }

/**
 * Only MoreThanLastMonth gets the negative colour; no-last-month, lower and on-par states all use
 * the positive one.
 */
private fun getCurrentMonthIndicatorColor(context: Context, trendState: SpendingTrendState) =
    when (trendState) {
        is SpendingTrendState.MoreThanLastMonth -> ContextCompat.getColor(
            context,
            R.color.spending_widget_medium_current_month_negative,
        )
        else -> ContextCompat.getColor(
            context,
            R.color.spending_widget_medium_current_month_positive,
        )
    }
