/*
 * Boots the real MainApplication and MainActivity under Robolectric and checks what the app sets
 * up: its SDKs at start, the native module list, RNIngoMoneyModule's launch surviving activity
 * recreation, push handling in MLFirebaseMessagingService, and WebviewActivity handing a deep link
 * back. context() makes a RecordingReactContext, installs it as ShadowReactInstanceManager's
 * current context and resumes it on an activity, so modules built on it have a host activity.
 * Results travel back through the shadowed activities' result calls, and the main looper is idled
 * wherever work is posted to it.
 */
package com.garvivo

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import com.facebook.FacebookSdk
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyMap
import com.garvivo.JSBridge.RNAdaBot
import com.garvivo.JSBridge.RNTransUnionDeviceRiskPackage
import com.garvivo.analytics.CdipAnalytics
import com.garvivo.host.RecordingPromise
import com.garvivo.host.RecordingReactContext
import com.garvivo.host.ShadowReactInstanceManager
import com.garvivo.rningomoney.RNIngoMoneyFragment
import com.garvivo.rningomoney.RNIngoMoneyModule
import com.google.firebase.messaging.RemoteMessage
import com.iterable.iterableapi.IterableFirebaseMessagingService
import com.renvilio.sdk.android.ux.activity.IngoSdkActivity
import com.segment.analytics.Analytics
import io.embrace.android.embracesdk.Embrace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: the real MainApplication and MainActivity, as Android creates them. */
@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  /**
   * The application Robolectric creates from the manifest; the first test asserts it is
   * MainApplication.
   */
  private val app = RuntimeEnvironment.getApplication()

  /**
   * Builds MainActivity through create, start and resume, the way a launch does.
   */
  private fun launcher() = Robolectric.buildActivity(MainActivity::class.java).setup()

  /**
   * Installed as the instance manager's current context before resuming, so code reading that
   * current context in these tests gets this recording one.
   */
  private fun context(activity: Activity) = RecordingReactContext(app).also {
    ShadowReactInstanceManager.currentReactContext = it
    it.onHostResume(activity)
  }

  @Test
  fun appSetsUpItsSdksAndTheLauncherHostsTheIngoFragmentAlsoWhenRecreated() {
    assertTrue(app is MainApplication)
    // Embrace, Segment, CdipAnalytics and the Facebook SDK are all ready before any activity
    // exists, so the application's own start sets them up.
    assertTrue(Embrace.getInstance().isStarted)
    assertNotNull(Analytics.with(app))
    assertNotNull(CdipAnalytics.get())
    assertTrue(FacebookSdk.isInitialized())
    val controller = launcher()
    assertEquals(Lifecycle.State.RESUMED, controller.get().lifecycle.currentState)
    assertNotNull(controller.get().supportFragmentManager.findFragmentByTag(RNIngoMoneyFragment.TAG))
    // Recreating the activity still leaves a fragment under RNIngoMoneyFragment.TAG in the new
    // instance.
    controller.recreate()
    assertNotNull(controller.get().supportFragmentManager.findFragmentByTag(RNIngoMoneyFragment.TAG))
  }

  @Test
  fun packageListHoldsEveryModuleOnceUnderItsJsName() {
    val context = context(launcher().get())
    // BaseReactPackage names come from module info keys without building modules; other packages
    // build their modules on the context and give their names.
    val names = (app as ReactApplication).reactNativeHost.reactInstanceManager.packages.flatMap { p ->
      if (p is BaseReactPackage) p.getReactModuleInfoProvider().getReactModuleInfos().keys.toList()
      else p.createNativeModules(context).map { it.name }
    }
    // The list equals its distinct copy only when no JS name appears twice across all packages.
    assertEquals(names.distinct(), names)
    // containsAll checks presence only; modules beyond this list still pass.
    assertTrue(names.containsAll(listOf(
      "KeyStore", "AppLinkModule", "RNKustomer", "RNShakeEvent", "RNAdvertisingId", "RNAdaBot",
      "RNSharedGroupPreferences", "RNWidget", "GeneralUtilModule", "RNSegmentIO", "RNAndroidProps", "Iterable",
      "AppStartupSpanUtil", "RNCdipAnalytics", "GooglePay", "RNIngoMoney", "RNSMS", "RNTransUnionDeviceRisk",
      "RNFBSDK", "RNGooglePay", "Screenshot", "RNShare", "Orientation"
    )))
  }

  @Test
  fun startIngoSdkLaunchesTheSdkAndItsResultEndsTheCall() {
    val controller = launcher()
    val activity = controller.get()
    val context = context(activity)
    // Built directly and stored in context.modules under its name, so lookups by name on the
    // context find it.
    val module = RNIngoMoneyModule(context, false).also { context.modules[it.name] = it }
    // The device-risk module sets up FraudForce, whose blackbox the launch needs.
    RNTransUnionDeviceRiskPackage("subscriber-1").createNativeModules(context)
    val missing = RecordingPromise()
    // Missing sessionId rejects right away with INGO_INVALID_PARAMETERS, before any launch.
    module.startIngoSDK(JavaOnlyMap.of("customerId", "c1"), missing)
    assertEquals("INGO_INVALID_PARAMETERS: customerId and sessionId are required", missing.rejected.single().message)

    val promise = RecordingPromise()
    module.startIngoSDK(JavaOnlyMap.of("customerId", "c1", "sessionId", "s1"), promise)
    // The launch runs on the main looper, so it is idled before the started activity is read.
    shadowOf(Looper.getMainLooper()).idle()
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(IngoSdkActivity::class.java.name, started.intent.component!!.className)
    // The ingoLaunchSuccess event carries the customerId map as its second argument.
    assertEquals(JavaOnlyMap.of("customerId", "c1"), context.emitted("ingoLaunchSuccess").single().args[1])
    val again = RecordingPromise()
    // A second start while the first call's promise is still open is rejected once.
    module.startIngoSDK(JavaOnlyMap.of("customerId", "c1", "sessionId", "s1"), again)
    assertEquals(1, again.rejected.size)

    // The launcher is recreated (a change it does not handle itself, such as a new locale) while the
    // SDK runs; the result comes back to the new one.
    controller.recreate()
    // The result goes to the recreated instance, with the SDK's JSON in the ingo_sdk_result extra,
    // and the first call must still end: ingoExit carries the parsed status and the promise
    // resolves true.
    shadowOf(controller.get()).callOnActivityResult(
      started.requestCode, Activity.RESULT_OK, Intent().putExtra("ingo_sdk_result", """{"status":"SUBMITTED"}""")
    )
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(JavaOnlyMap.of("status", "SUBMITTED"), context.emitted("ingoExit").single().args[1])
    assertEquals(listOf(true), promise.resolved)
  }

  @Test
  fun adaPushPostsItsNotificationAndIterableKeepsOnlyItsOwnPushes() {
    // The service is built and created directly and handed messages by hand.
    val service = Robolectric.buildService(MLFirebaseMessagingService::class.java).create().get()
    // A message with source ada, a title and a body posts exactly one notification, whose content
    // intent opens MainActivity.
    service.onMessageReceived(
      RemoteMessage.Builder("app").addData("source", "ada").addData("title", "Chat").addData("body", "Hi").build()
    )
    val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
    assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    // The itbl message reaches Iterable's service and the plain one after it does not, so the last
    // message Iterable received is still the itbl one.
    service.onMessageReceived(RemoteMessage.Builder("app").addData("itbl", "{}").build())
    service.onMessageReceived(RemoteMessage.Builder("app").addData("title", "Plain").build())
    assertEquals(mapOf("itbl" to "{}"), IterableFirebaseMessagingService.receivedMessages.last())
  }

  @Test
  fun webViewHandsBackTheDeepLinkItStopsAt() {
    val main = launcher().get()
    // Started for a result under RNAdaBot's request code; the started intent is then replayed into
    // a built WebviewActivity so it reads the url extra.
    main.startActivityForResult(
      Intent(main, WebviewActivity::class.java).putExtra("url", "https://help.example/"), RNAdaBot.WEBVIEW_ACTIVITY_RESULT
    )
    val request = shadowOf(main).nextStartedActivityForResult.intent
    val web = Robolectric.buildActivity(WebviewActivity::class.java, request).setup().get()
    val webView = web.findViewById<WebView>(R.id.webview)
    // The custom-scheme link is taken over: shouldOverrideUrlLoading returns true and the activity
    // finishes.
    assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "exampleapp://offers/1"))
    assertTrue(web.isFinishing)
    // Delivering the web activity's result code and intent makes MainActivity take the link as its
    // own intent data.
    shadowOf(main).receiveResult(request, shadowOf(web).resultCode, shadowOf(web).resultIntent)
    assertEquals("exampleapp://offers/1", main.intent.dataString)
  }
}
