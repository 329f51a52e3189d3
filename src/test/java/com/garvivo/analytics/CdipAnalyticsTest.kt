/*
 * Tests CdipAnalytics end to end: each test sets up the process-wide client on the application and
 * reads the JSON records reaching a CdipReceiver started for that test. assertRecord checks that
 * every record carries the fixed event, product and platform fields, the current anonymous id and
 * the user id, if one is set. Besides track and identify, the client reacts to activity creation
 * (install, update, deep link), to the process lifecycle (opened, backgrounded) and to
 * updateConfiguration, and it logs failed posts to Embrace rather than throwing. The client is
 * held in a static instance field, so dropClient runs both before and after each test to switch it
 * off and clear it.
 */
package com.garvivo.analytics

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.garvivo.BuildConfig
import com.garvivo.host.CdipReceiver
import com.garvivo.host.StandInServers
import com.google.firebase.messaging.RemoteMessage
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.Severity
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CdipAnalyticsTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  /**
   * A push with one data pair, used for the push-received events.
   */
  private val push = RemoteMessage.Builder("1@fcm.googleapis.com").addData("k", "v").build()
  private lateinit var receiver: CdipReceiver
  private lateinit var cdip: CdipAnalytics

  /** The client is one per process and Robolectric keeps statics between tests: stop and drop the one set up. */
  @After
  fun dropClient() {
    // get() is wrapped so a missing client is skipped; switching it off stops the old client
    // before its field is nulled.
    runCatching { CdipAnalytics.get() }.getOrNull()?.updateConfiguration(false)
    // Runs anything the switch-off queued on the main looper before the instance is dropped.
    shadowOf(Looper.getMainLooper()).idle()
    CdipAnalytics::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
  }

  @Before
  fun setUp() {
    dropClient() // the app's start may have set one up
    // A fresh receiver per test, so records from earlier tests can't match.
    receiver = CdipReceiver.start()
    cdip = CdipAnalytics.setup(app)
    shadowOf(Looper.getMainLooper()).idle()
  }

  /**
   * Waits up to 5000 ms for a record with the given analytics type and event, where identify
   * records have no event and match null; on timeout the error lists every record received.
   */
  private fun received(event: String?, type: String = "track"): JSONObject =
    receiver.await({ it.getJSONObject("analytics").let { a -> a.getString("type") == type && a.optString("event", null) == event } }, 5000)
      ?: throw AssertionError("$type $event never reached the receiver: ${receiver.records()}")

  /** The record holds what the code builds from the package, the device and the identity. */
  private fun assertRecord(record: JSONObject, userId: String?) {
    // The event, product and platform numbers are fixed by the code, while version, build, OS
    // release and language-country come from BuildConfig, Build and the default Locale.
    record.getJSONObject("event").run {
      assertEquals(188, getInt("type"))
      assertEquals(1, getInt("subtype"))
    }
    record.getJSONObject("product").run {
      assertEquals(901, getInt("id"))
      assertEquals(BuildConfig.VERSION_NAME, optString("version_app", null))
      assertEquals(BuildConfig.VERSION_CODE.toLong(), getLong("build"))
    }
    record.getJSONObject("platform").run {
      assertEquals(5, getInt("os"))
      assertEquals(Build.VERSION.RELEASE, getString("version"))
      assertEquals("${Locale.getDefault().language}-${Locale.getDefault().country}", getString("lang"))
    }
    record.getJSONObject("identity_ml").run {
      assertEquals(cdip.anonymousId(), getString("anonymous_id"))
      // user_id is expected null until an identify sets one and again after reset.
      assertEquals(userId, optString("user_id", null))
    }
  }

  @Test
  fun trackIdentifyPushAndResetReachTheReceiver() {
    cdip.track("Card Viewed", buildJsonObject { put("card", "debit") })
    val viewed = received("Card Viewed")
    assertRecord(viewed, null)
    assertEquals("debit", viewed.getJSONObject("analytics").getJSONObject("properties").getString("card"))

    // The id comes from the traits, else from the id given; without either identify changes and sends nothing.
    cdip.identify("ignored", buildJsonObject { put("id", "42") })
    // identify("ignored") with traits id 42 sends user 42, so the traits' id wins over the given
    // one.
    assertRecord(received(null, "identify"), "42")
    cdip.identify("43", buildJsonObject { put("name", "Bo") })
    // The id 43 comes from the argument, since the traits have no id; the empty id with no traits
    // id then sends nothing and leaves the user at 43, as the push record shows.
    cdip.identify("", buildJsonObject { put("name", "Cy") })
    cdip.trackPushReceived(push, "ada")
    assertRecord(received("Push Notification Received"), "43")
    // Looked up by user id because received() would match the first identify record, which is
    // 42's.
    val identified = receiver.await({
      it.getJSONObject("analytics").getString("type") == "identify" && it.getJSONObject("identity_ml").optString("user_id") == "43"
    }, 5000)
    assertRecord(identified!!, "43")

    val before = cdip.anonymousId()
    // reset makes a new anonymous id, saved in CdipStore, and drops the user id, so After Reset
    // carries none.
    cdip.reset()
    assertNotEquals(before, cdip.anonymousId())
    assertEquals(cdip.anonymousId(), CdipStore(app).anonymousId)
    cdip.track("After Reset")
    assertRecord(received("After Reset"), null)
    // Exactly two identify records, for 42 and 43; the empty-id call sent none.
    assertEquals(2, receiver.records().count { it.getJSONObject("analytics").getString("type") == "identify" })
  }

  @Test
  fun updateConfigurationStopsTrackingAndRestartsItFromAnotherThread() {
    // Everything sent while switched off must never arrive; the While Off check at the end proves
    // it.
    cdip.updateConfiguration(false)
    cdip.track("While Off")
    cdip.trackPushReceived(push, "iterable")
    Robolectric.buildActivity(Activity::class.java).create()

    // JS calls arrive on React Native's native-modules thread.
    thread { cdip.updateConfiguration(true) }.join()
    // Idled so any main-looper work from switching back on runs before the next events.
    shadowOf(Looper.getMainLooper()).idle()
    cdip.trackPushReceived(push, "iterable")
    Robolectric.buildActivity(Activity::class.java).create()
    assertRecord(received("Push Notification Received"), null)
    assertRecord(received("Application Installed"), null)
    assertNull(receiver.records().find { it.getJSONObject("analytics").optString("event") == "While Off" })
  }

  @Test
  fun activityCreationTracksInstallUpdateAndDeepLink() {
    val link = Intent(Intent.ACTION_VIEW, Uri.parse("garvivo://action?type=SHAKE&entryPoint=android_widget"))
    Robolectric.buildActivity(Activity::class.java, link).create()
    // The first creation reports an install and saves the package's version name and long version
    // code in CdipStore, compared below.
    assertRecord(received("Application Installed"), null)
    assertRecord(received("Deep Link Opened"), null)
    val info = app.packageManager.getPackageInfo(app.packageName, 0)
    assertEquals(CdipStore.AppInfo(info.versionName ?: "", info.longVersionCode.toString()), CdipStore(app).appInfo)

    // An older stored version makes the next activity creation report Application Updated.
    CdipStore(app).appInfo = CdipStore.AppInfo("0.9", "1")
    Robolectric.buildActivity(Activity::class.java).create()
    assertRecord(received("Application Updated"), null)
  }

  @Test
  fun foregroundAndBackgroundFollowTheProcessLifecycle() {
    // The test moves the process to the foreground and back, as its activities would.
    val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    // ON_START of the process lifecycle gives Application Opened, and ON_STOP gives Application
    // Backgrounded.
    process.handleLifecycleEvent(Lifecycle.Event.ON_START)
    assertRecord(received("Application Opened"), null)
    process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    assertRecord(received("Application Backgrounded"), null)
  }

  @Test
  fun aFailedPostIsLoggedNotThrown() {
    val logs = Embrace.getInstance().logs
    val earlier = logs.size // the stand-in keeps the entries of the tests before this one
    // Polls every 20 ms for up to 5 s, over a copy of the list since entries are added from
    // another thread, for the [CDIP_ANALYTICS] message after the earlier entries.
    fun logged(message: String): Embrace.Log {
      val end = System.currentTimeMillis() + 5000
      while (System.currentTimeMillis() < end) {
        ArrayList(logs).drop(earlier).find { it.message == "[CDIP_ANALYTICS] $message" }?.let { return it }
        Thread.sleep(20)
      }
      throw AssertionError("not logged: $message")
    }

    // The host answers 503 with no body; track returns normally and a WARNING log carries code 503
    // in its properties.
    StandInServers.register(CdipReceiver.HOST) { it.sendResponseHeaders(503, -1); it.close() }
    cdip.track("Refused")
    val refused = logged("Failed to send event, received non-2xx error")
    assertEquals(Severity.WARNING, refused.severity)
    assertEquals(503, refused.properties!!["code"])

    // A connection closed without an answer fails the call itself.
    StandInServers.register(CdipReceiver.HOST) { it.close() }
    cdip.track("Dropped")
    assertEquals(Severity.WARNING, logged("Failed to send event").severity)
    // The receiver goes back on the host so later posts reach it again.
    StandInServers.register(CdipReceiver.HOST, receiver)
  }
}
