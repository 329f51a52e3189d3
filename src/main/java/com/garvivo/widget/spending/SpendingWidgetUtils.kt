package com.garvivo.widget.spending

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.garvivo.widget.WidgetUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/**
 * Checks run in order: token, fetch, linked account, totals. A failed fetch (null) becomes Error.
 */
suspend fun getWidgetState(context: Context, widgetSize: SpendingWidgetSize): SpendingWidgetState {
    if (!WidgetUtils.hasWidgetToken(context)) return SpendingWidgetState.LoggedOut
    val response = SpendInsightsApi.getDailySpending(context) ?: return SpendingWidgetState.Error
    if (!response.hasLinkedBvOrRm) return SpendingWidgetState.NoBvLinked

    val currentMonthTotal = response.currentMonthDailySpending.sumOf { it.amount }
    // Only a positive total counts as spending, so a net-negative month falls through.
    if (currentMonthTotal > 0) return SpendingWidgetState.Active(response)

    // Small shows the no-spend state when the current month has no spending.
    if (widgetSize == SpendingWidgetSize.SMALL) return SpendingWidgetState.ActiveNoSpending

    // Medium and large fall back to the previous month when it has spending.
    val lastMonthTotal = response.lastMonthDailySpending.sumOf { it.amount }
    // A zero or net-negative last-month total counts as no spending.
    if (lastMonthTotal <= 0.0) return SpendingWidgetState.ActiveNoSpending

    // Returns Active even though the current month total is zero; the response carries last
    // month's spending.
    return SpendingWidgetState.Active(response)
}

/** Builds the widget analytics referrer string from the state and size keys. */
fun getSpendingWidgetReferrer(state: SpendingWidgetState, size: SpendingWidgetSize): String =
    "$SPENDING_WIDGET_REFERRER_PREFIX${state.referrerKey}_${size.referrerKey}"

/** App open intent with widget referrer. */
fun createSpendInsightsPendingIntent(
    context: Context,
    appWidgetId: Int,
    state: SpendingWidgetState,
    widgetSize: SpendingWidgetSize
): PendingIntent {
    val referrer = getSpendingWidgetReferrer(state, widgetSize)
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(DEEPLINK_URI).buildUpon()
            .appendQueryParameter("type", SPENDING_WIDGET_SPEND_INSIGHTS_ACTION_TYPE)
            .appendQueryParameter("referrer", referrer)
            .appendQueryParameter("initialTab", SPENDING_WIDGET_SPENDING_INITIAL_TAB)
            .build()
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Only this app's activities can receive the intent.
        setPackage(context.packageName)
    }
    // The widget id as request code gives each widget its own PendingIntent.
    return PendingIntent.getActivity(
        context,
        appWidgetId,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}

/**
 * A null response yields 0.0.
 */
fun currentMonthSpendingTotal(response: SpendingWidgetResponse?): Double =
    response?.currentMonthDailySpending?.sumOf { it.amount } ?: 0.0

fun formatSpendingWidgetCurrency(amount: Double): String =
    NumberFormat.getCurrencyInstance(Locale.US).format(amount)

/** Whole-dollar for the no-spend state (e.g., "$0"). */
fun formatSpendingWidgetActiveNoSpendingAmount(): String =
    NumberFormat.getCurrencyInstance(Locale.US).apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 0
    }.format(0.0)

/** Decimal format for the current month amount, e.g., "1,232.70". Drops trailing ".00". */
fun formatCurrentMonthAmount(value: Double): String {
    // Round HALF_UP to cents before choosing the pattern: 4.999 gives 5.00 and shows "5", while
    // 1232.7 shows "1,232.70".
    val rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP)
    val pattern = if (rounded.stripTrailingZeros().scale() <= 0) "#,##0" else "#,##0.00"
    return DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).format(rounded)
}

/** Comma-only format for the last month amount, e.g., "23,456". No decimals. */
fun formatLastMonthAmount(value: Double): String =
    DecimalFormat("#,##0", DecimalFormatSymbols(Locale.US)).format(value)
