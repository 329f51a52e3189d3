/*
 * Refreshes small spending widgets: onUpdate keeps the broadcast alive with goAsync, loads the
 * widget state on an IO coroutine, and pushes one RemoteViews per widget id. createSmallWidgetView
 * picks the active, active-with-no-spending or inactive layout from that state. Any failure other
 * than cancellation while loading or drawing redraws every id with the Error state. The pending
 * result is finished whether the work succeeds or fails.
 */
package com.garvivo.widget.spending

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SpendingWidgetSmall : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // With no ids there is nothing to redraw, so no async work is started.
        if (appWidgetIds.isEmpty()) return

        // goAsync keeps the broadcast active after onUpdate returns; finish must run once the
        // coroutine is done or the broadcast stays pending.
        val pendingResult = goAsync()
        val applicationContext = context.applicationContext
        // A new scope is made for each update; SupervisorJob keeps one failing child from
        // cancelling the scope, and the IO dispatcher moves the state load off the main thread.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        scope.launch {
            try {
                val state = getWidgetState(applicationContext, SpendingWidgetSize.SMALL)
                updateWidgets(appWidgetManager, appWidgetIds, applicationContext, state)
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so it is not treated as a load failure and drawn as the
                // error face.
                throw exception
            } catch (_: Exception) {
                // Fall back to the error face when loading the widget state fails
                updateWidgets(
                    appWidgetManager,
                    appWidgetIds,
                    applicationContext,
                    SpendingWidgetState.Error
                )
            } finally {
                pendingResult.finish()
            }
        }
    }

    private fun updateWidgets(
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        context: Context,
        state: SpendingWidgetState
    ) {
        // Each id gets its own RemoteViews because the click intent is built with that id.
        appWidgetIds.forEach { appWidgetId ->
            appWidgetManager.updateAppWidget(
                appWidgetId,
                createSmallWidgetView(context, appWidgetId, state)
            )
        }
    }

    private fun createSmallWidgetView(
        context: Context,
        appWidgetId: Int,
        state: SpendingWidgetState
    ): RemoteViews {
        // Only Active carries a response to total; every other state except ActiveNoSpending,
        // Error included, goes to the inactive layout.
        return when (state) {
            is SpendingWidgetState.Active -> createSpendingWidgetSmallActiveView(
                context,
                appWidgetId,
                state.response
            )
            SpendingWidgetState.ActiveNoSpending -> createSpendingWidgetSmallActiveViewWithNoSpending(
                context,
                appWidgetId
            )
            else -> createSpendingWidgetSmallInactiveView(
                context,
                appWidgetId,
                state
            )
        }
    }
}
