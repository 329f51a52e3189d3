/*
 * Lets JavaScript ask home-screen widgets to refresh. broadcastUpdateActionTo finds the ids of the
 * placed instances of one widget provider class and sends them an explicit ACTION_APPWIDGET_UPDATE
 * broadcast. reloadAllTimelines repeats this for four fixed widget classes. Errors are swallowed
 * and nothing is returned to the caller.
 */
package com.garvivo.JSBridge

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class RNWidgetModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "RNWidget"

  @ReactMethod
  fun broadcastUpdateActionTo(widgetClassName: String) {
    try {
      val context = reactApplicationContext.applicationContext
      // ComponentName pairs the app's package with the given name, so widgetClassName must be the
      // fully qualified class name.
      val componentName = ComponentName(context, widgetClassName)
      val appWidgetManager = AppWidgetManager.getInstance(context)
      val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

      // When no instance of the widget is placed, nothing is sent, and Class.forName is never
      // reached.
      if (appWidgetIds.isEmpty()) return

      // Class.forName throws when the name does not resolve to a class, and the catch below
      // absorbs that error.
      val intent = Intent(context, Class.forName(widgetClassName)).apply {
        action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
      }

      context.sendBroadcast(intent)
    } catch (_: Exception) {
      // no-op
    }
  }

  @ReactMethod
  fun reloadAllTimelines() {
    try {
      // Each call catches its own exceptions, so a failure for one widget class does not stop the
      // broadcasts to the others.
      broadcastUpdateActionTo("com.garvivo.widget.shake.ShakeWidget")
      broadcastUpdateActionTo("com.garvivo.widget.shake.ShakeLeaderboardWidget")
      broadcastUpdateActionTo("com.garvivo.widget.spending.SpendingWidgetMedium")
      broadcastUpdateActionTo("com.garvivo.widget.spending.SpendingWidgetSmall")
    } catch (_: Exception) {
      // no-op
    }
  }
}
