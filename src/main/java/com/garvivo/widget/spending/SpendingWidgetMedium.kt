/*
 * Redraws the medium spending widgets when the system asks for an update. onUpdate uses goAsync to
 * keep the broadcast open, loads the widget state on the IO dispatcher, and pushes one RemoteViews
 * to each widget id. If loading or rendering throws any exception other than cancellation, the
 * widgets are drawn in the Error state instead. createMediumWidgetView picks a view builder for
 * each state. pendingResult.finish sits in finally, so it runs on every path.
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

class SpendingWidgetMedium : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // An empty id list returns before goAsync, so no pending result is left unfinished.
        if (appWidgetIds.isEmpty()) return
        val pendingResult = goAsync()
        // The coroutine outlives this call, so it keeps the application context rather than the
        // receiver's.
        val appContext = context.applicationContext
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val widgetState = getWidgetState(
                    context = appContext,
                    widgetSize = SpendingWidgetSize.MEDIUM
                )
                updateWidgets(
                    appWidgetManager = appWidgetManager,
                    appWidgetIds = appWidgetIds,
                    context = appContext,
                    state = widgetState
                )
            } catch (throwable: CancellationException) {
                // Cancellation is rethrown so it is not turned into the Error view, and finally
                // still calls finish.
                throw throwable
            } catch (exception: Exception) {
                updateWidgets(
                    appWidgetManager = appWidgetManager,
                    appWidgetIds = appWidgetIds,
                    context = appContext,
                    state = SpendingWidgetState.Error
                )
            } finally {
                // Releases the broadcast held open by goAsync. Without it, the system keeps
                // waiting on this receiver.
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
        appWidgetIds.forEach { appWidgetId ->
            val views = createMediumWidgetView(
                context = context,
                appWidgetId = appWidgetId,
                state = state
            )
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    private fun createMediumWidgetView(
        context: Context,
        appWidgetId: Int,
        state: SpendingWidgetState
    ): RemoteViews = when (state) {
        is SpendingWidgetState.Active -> createSpendingWidgetMediumActiveView(
            context = context,
            appWidgetId = appWidgetId,
            response = state.response
        )
        SpendingWidgetState.ActiveNoSpending -> createSpendingWidgetMediumActiveNoSpendingView(
            context = context,
            appWidgetId = appWidgetId
        )

        // These three states share one inactive builder, which is passed the state to tell them
        // apart.
        SpendingWidgetState.LoggedOut,
        SpendingWidgetState.NoBvLinked,
        SpendingWidgetState.Error -> createSpendingWidgetMediumInactiveView(
            context = context,
            appWidgetId = appWidgetId,
            state = state
        )
    }
}
