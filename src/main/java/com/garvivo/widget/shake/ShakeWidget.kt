/*
 * Draws a simpler widget that shows only the number of pending shakes. onUpdate passes each widget
 * id to updateAppWidget, which asks ShakeApi.fetchPendingShakeCount for the count. In the callback
 * a null count selects the error layout, zero selects the zero layout and anything else the count
 * layout. The same deep link as the leaderboard widget is attached to the background and to the
 * one button of the chosen layout before the view is pushed to the manager.
 */
package com.garvivo.widget.shake

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.garvivo.R

class ShakeWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // ShakeApi fetches on its own scope and draws each widget when its answer arrives; the
        // application context outlives this broadcast.
        appWidgetIds.forEach { appWidgetId ->
            updateAppWidget(context.applicationContext, appWidgetManager, appWidgetId)
        }
    }
}

internal fun updateAppWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // A null count is the only failure signal here and selects the error layout.
    ShakeApi.fetchPendingShakeCount(context) { count ->
        val views = when {
            count == null -> createErrorView(context)
            count == 0 -> createZeroCountView(context)
            else -> createCountView(context, count)
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("garvivo://action?type=SHAKE/ENTER_SHAKE_N_BANK&entryPoint=android_widget")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Request code, intent and package all match the leaderboard widget's, so both widgets
        // resolve to the same PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        views.setOnClickPendingIntent(R.id.widget_background, pendingIntent)
        // These conditions must mirror the when above, so the button wired belongs to the layout
        // that was inflated.
        if (count == null) {
            views.setOnClickPendingIntent(R.id.login_button, pendingIntent)
        } else if (count == 0) {
            views.setOnClickPendingIntent(R.id.use_card_button, pendingIntent)
        } else {
            views.setOnClickPendingIntent(R.id.shake_button, pendingIntent)
        }

        // This replaces the widget's whole view with the newly built RemoteViews.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}

private fun createErrorView(context: Context): RemoteViews {
    return RemoteViews(context.packageName, R.layout.shake_widget_error)
}

private fun createZeroCountView(context: Context): RemoteViews {
    return RemoteViews(context.packageName, R.layout.shake_widget_zero)
}

private fun createCountView(context: Context, count: Int): RemoteViews {
    return RemoteViews(context.packageName, R.layout.shake_widget_with_count).apply {
        setTextViewText(R.id.shake_count, count.toString())
        // Only a count of 1 takes the singular string, while 2 and above take the plural.
        setTextViewText(
            R.id.shake_description,
            if (count == 1)
                context.getString(R.string.widget_shake_awaiting)
            else
                context.getString(R.string.widget_shakes_awaiting)
        )
    }
}
