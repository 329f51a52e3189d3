/*
 * Robolectric tests that create the analytics native module through its package and call it as JS
 * would. Before each test, clearClient turns off the process-wide analytics client and nulls its
 * static instance field, so set-up in one test does not carry into the next. The first test checks
 * each call against what a local receiver records and against the client's stored traits. The
 * second test checks that a call made before set-up is logged through Embrace as a warning instead
 * of throwing.
 */
package com.garvivo.JSBridge

import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.garvivo.analytics.CdipAnalytics
import com.garvivo.host.CdipReceiver
import com.garvivo.host.RecordingReactContext
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.Severity
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** RNCdipAnalytics, registered as MainApplication does, called with JS arguments. */
@RunWith(RobolectricTestRunner::class)
class CdipAnalyticsModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val module = CdipAnalyticsPackage().createNativeModules(RecordingReactContext(app))[0] as CdipAnalyticsModule

  /** A client of its own, as in the analytics tests: the client is one per process. */
  private fun clearClient() {
    // runCatching covers get throwing when no client exists yet; updateConfiguration(false)
    // switches off any old client before it is dropped.
    runCatching { CdipAnalytics.get() }.getOrNull()?.updateConfiguration(false)
    // The field is static, so set is called with a null receiver.
    CdipAnalytics::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
  }

  @Before
  fun setUp() = clearClient()

  @Test
  fun moduleCallsReachTheReceiverWithTheTraitsFromJs() {
    val receiver = CdipReceiver.start()
    val cdip = CdipAnalytics.setup(app)
    // Idles the main looper so set-up work posted there runs before the first call.
    shadowOf(Looper.getMainLooper()).idle()
    // Waits up to 5000 ms for a record whose analytics type and event match; identify records
    // carry no event, so they are matched with null.
    fun received(type: String, event: String?): JSONObject = receiver.await({
      it.getJSONObject("analytics").let { a -> a.getString("type") == type && a.optString("event", null) == event }
    }, 5000) ?: throw AssertionError("$type $event never arrived: ${receiver.records()}")

    module.track("Card Viewed", JavaOnlyMap.of("card", "debit"))
    received("track", "Card Viewed")
    // The first argument is not used as the user id; the id trait "42" becomes user_id, as the
    // assertion below shows.
    module.identify("ignored", JavaOnlyMap.of("id", "42", "age", 30.0, "tags", JavaOnlyArray.of("a", 2.5), "pet", null))
    assertEquals("42", received("identify", null).getJSONObject("identity_ml").getString("user_id"))
    val traits = buildJsonObject {
      // The 30.0 sent from JS is expected back as the integer 30, the null pet trait is kept as
      // JsonNull, and anonymousId and userId are added to the traits.
      put("id", "42"); put("age", 30); put("tags", buildJsonArray { add(kotlinx.serialization.json.JsonPrimitive("a")); add(kotlinx.serialization.json.JsonPrimitive(2.5)) })
      put("pet", kotlinx.serialization.json.JsonNull); put("anonymousId", cdip.anonymousId()); put("userId", "42")
    }
    assertEquals(traits, cdip.traits())

    val before = cdip.anonymousId()
    module.reset()
    assertNotEquals(before, cdip.anonymousId())
    module.updateConfiguration(false)
    // Switching the client off and on again must still let the next track call reach the receiver.
    module.updateConfiguration(true)
    module.track("After Reset", null)
    // Only the length is compared, because reset changed the id but kept its format.
    assertEquals(before.length, received("track", "After Reset").getJSONObject("identity_ml").getString("anonymous_id").length)
  }

  @Test
  fun aCallBeforeSetUpIsLoggedNotThrown() {
    module.track("Too Early", null)
    val log = Embrace.getInstance().logs.last()
    assertEquals("CdipAnalyticsModule call failed", log.message)
    assertEquals(Severity.WARNING, log.severity)
  }
}
