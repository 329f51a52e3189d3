package com.garvivo.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.garvivo.host.Device
import com.garvivo.host.StandInServers
import com.garvivo.host.WidgetApiServer
import com.garvivo.keystore.Keys
import java.util.Base64
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun View.child(id: Int): View = findViewById(id) ?: throw AssertionError("no view $id")

fun View.text(id: Int) = (child(id) as TextView).text.toString()

/** Places widgets and updates them as the launcher does, against the widget API stand-in. */
object WidgetTestHost {
  private var nextWidgetId = 1
  val context: Application get() = RuntimeEnvironment.getApplication()

  /**
   * The phone (an update reaches the provider it names) and a fresh widget API server on its host
   * name, knowing the app's signing key and secret.
   */
  fun startServer(): WidgetApiServer {
    Device(context)
    val store = Keys.getInstance().Store
    fun decoded(key: String) = String(Base64.getDecoder().decode(store.getValue(key)))
    val server = WidgetApiServer(decoded("SIGNATURE_API_KEY"), decoded("SIGNATURE_API_SECRET"))
    StandInServers.register(WidgetApiServer.HOST, server)
    return server
  }

  /** Stores the token where JS puts it (RNSharedGroupPreferences with the app's group name). */
  fun signIn(token: String) {
    context.getSharedPreferences("group.com.garvivo", Context.MODE_PRIVATE).edit()
      .putString("widgetTokenData", """{"widgetToken":"$token"}""").commit()
  }

  /** Places a new widget of [provider], hands it APPWIDGET_UPDATE and waits for its views. */
  fun update(provider: Class<out AppWidgetProvider>): View {
    val manager = shadowOf(AppWidgetManager.getInstance(context))
    val id = nextWidgetId++
    val component = ComponentName(context, provider)
    manager.bindAppWidgetId(id, component)
    context.sendBroadcast(
      Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
    )
    shadowOf(Looper.getMainLooper()).idle()
    val deadline = System.currentTimeMillis() + 20_000
    while (manager.getViewFor(id) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
    return manager.getViewFor(id) ?: throw AssertionError("widget $id was not updated")
  }

  /** Clicks [viewId] and checks the deep link that the widget opens. */
  fun assertOpens(widget: View, viewId: Int, uri: String) {
    widget.child(viewId).performClick()
    assertEquals(uri, shadowOf(context).nextStartedActivity.dataString)
  }
}
