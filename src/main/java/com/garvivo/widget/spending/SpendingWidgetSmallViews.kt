/*
 * Builds the small widget's RemoteViews for each display state. The inactive view takes its icon,
 * description and call-to-action text from a per-state config map. Both active variants share one
 * binder and differ only in the amount text, its color and the state passed to the click intent.
 * Every view sends taps through createSpendInsightsPendingIntent with the SMALL size.
 */
package com.garvivo.widget.spending

import android.content.Context
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.garvivo.R

fun createSpendingWidgetSmallInactiveView(
    context: Context,
    appWidgetId: Int,
    state: SpendingWidgetState
): RemoteViews {
    // getValue throws if the state has no config entry; from onUpdate that failure is caught and
    // the widget falls back to Error.
    val config = SPENDING_WIDGET_SMALL_INACTIVE_CONFIG.getValue(state)
    val views = RemoteViews(context.packageName, R.layout.spending_widget_small_inactive)
    views.setImageViewResource(R.id.spending_widget_small_inactive_icon, config.icon)
    views.setTextViewText(
        R.id.spending_widget_small_inactive_description,
        context.getString(config.description)
    )
    views.setTextViewText(
        R.id.spending_widget_small_inactive_cta,
        context.getString(config.cta)
    )
    // The click is set on the layout's root id, so a tap anywhere on the widget fires the intent
    // for this state.
    views.setOnClickPendingIntent(
        R.id.spending_widget_small_inactive,
        createSpendInsightsPendingIntent(context, appWidgetId, state, SpendingWidgetSize.SMALL)
    )
    return views
}

/**
 * Shows the current-month total formatted as currency in the primary content color.
 */
fun createSpendingWidgetSmallActiveView(
    context: Context,
    appWidgetId: Int,
    response: SpendingWidgetResponse
): RemoteViews = bindSpendingWidgetSmallActiveLayout(
    context = context,
    appWidgetId = appWidgetId,
    formattedAmount = formatSpendingWidgetCurrency(
        currentMonthSpendingTotal(response)
    ),
    stateForIntent = SpendingWidgetState.Active(response),
    amountColorRes = R.color.content_primary
)

/**
 * With no spending, an amount string built without any spending data is shown in the dimmer
 * tertiary color.
 */
fun createSpendingWidgetSmallActiveViewWithNoSpending(
    context: Context,
    appWidgetId: Int
): RemoteViews = bindSpendingWidgetSmallActiveLayout(
    context = context,
    appWidgetId = appWidgetId,
    formattedAmount = formatSpendingWidgetActiveNoSpendingAmount(),
    stateForIntent = SpendingWidgetState.ActiveNoSpending,
    amountColorRes = R.color.content_tertiary
)

private fun bindSpendingWidgetSmallActiveLayout(
    context: Context,
    appWidgetId: Int,
    formattedAmount: String,
    stateForIntent: SpendingWidgetState,
    amountColorRes: Int
): RemoteViews {
    val views = RemoteViews(context.packageName, R.layout.spending_widget_small_active)
    views.setTextViewText(R.id.spending_widget_small_active_amount, formattedAmount)
    // setInt calls the view's setTextColor by name, so the color resource is resolved to an int
    // first.
    views.setInt(
        R.id.spending_widget_small_active_amount,
        "setTextColor",
        ContextCompat.getColor(context, amountColorRes)
    )
    // Screen readers hear the title, the description and the formatted amount joined by a comma
    // and a space.
    views.setContentDescription(
        R.id.spending_widget_small_active,
        "${context.getString(R.string.spending_widget_small_inactive_title)}, " +
            "${context.getString(R.string.spending_widget_small_active_description)}, " +
            formattedAmount
    )
    // stateForIntent is passed through so the intent reflects which active variant was drawn.
    views.setOnClickPendingIntent(
        R.id.spending_widget_small_active,
        createSpendInsightsPendingIntent(context, appWidgetId, stateForIntent, SpendingWidgetSize.SMALL)
    )
    return views
}
