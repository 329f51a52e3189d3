/*
 * Exposes a JavaScript-callable launcher for an IngoSdkSession and reports its lifecycle as device
 * events. startIngoSDK checks inputs, the host fragment and a FraudForce blackbox, then stores the
 * promise and starts the session, whose callbacks report launch success or failure. The promise
 * resolves only later, when the result host's listener calls handleIngoResult. pendingPromise and
 * isLaunching together allow one session at a time, and clearState frees them after an error or
 * exit.
 */
package com.garvivo.rningomoney

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.renvilio.sdk.android.IngoSdkSession
import com.iovation.mobile.android.FraudForceManager
import java.io.IOException

@ReactModule(name = RNIngoMoneyModule.NAME)
class RNIngoMoneyModule(
  private val reactContext: ReactApplicationContext,
  private val isDebugOrBeta: Boolean,
) : ReactContextBaseJavaModule(reactContext) {
  /**
   * Lazy, so the JS module is looked up on first emit rather than at construction.
   */
  private val eventEmitter by lazy { reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) }
  /**
   * Picks the test or production endpoint from the flag passed in by RNIngoMoneyPackage.
   */
  private val baseUrl: String
    get() = if (isDebugOrBeta)
      "https://uat.checks.example/mobile-sdk/"
    else
      "https://checks.example/mobile-sdk/"
  /**
   * Held from a launch that passes every check until handleIngoResult or the error callback
   * settles it.
   */
  private var pendingPromise: Promise? = null
  /**
   * True only between session start and the first SDK callback.
   */
  private var isLaunching: Boolean = false

  override fun getName(): String = NAME

  /**
   * Gives JS the event names to subscribe to, nested under events.
   */
  override fun getConstants(): MutableMap<String, Any> =
    hashMapOf(
      "events" to hashMapOf(
        "launchSuccess" to EVENT_LAUNCH_SUCCESS,
        "launchFailure" to EVENT_LAUNCH_FAILURE,
        "exit" to EVENT_EXIT,
        "analytics" to EVENT_ANALYTICS,
      )
    )

  @Throws(IOException::class)
  @ReactMethod
  fun startIngoSDK(payload: ReadableMap, promise: Promise) {
    // Either flag blocks a second launch; the pending promise of the running session is left
    // untouched.
    if (isLaunching || pendingPromise != null) {
      emitLaunchFailure(ERROR_LAUNCH_ALREADY_IN_PROGRESS, "Launch already in progress")
      promise.reject(
        ERROR_LAUNCH_ALREADY_IN_PROGRESS,
        "Another Ingo session is in progress.",
        null as Throwable?
      )
      return
    }

    // An absent key counts as missing (a native map throws on getString of an absent key).
    val customerId = if (payload.hasKey("customerId")) payload.getString("customerId") else null
    val sessionId = if (payload.hasKey("sessionId")) payload.getString("sessionId") else null

    // Blank values such as "" or " " are rejected like missing ones.
    if (customerId.isNullOrBlank() || sessionId.isNullOrBlank()) {
      emitLaunchFailure(ERROR_INVALID_PARAMETERS, "Missing customerId or sessionId")
      promise.reject(
        ERROR_INVALID_PARAMETERS,
        "customerId and sessionId are required",
        null as Throwable?
      )
      return
    }

    // Lấy fragment chỉ-để-launch và launcher của nó.
    val activity = currentActivity as? FragmentActivity
    // The fragment must already have been added by RNIngoMoneyFragmentResultHost.get; a host that
    // is not a FragmentActivity, or has no such fragment, rejects the promise.
    val fragment = activity?.supportFragmentManager?.findFragmentByTag(RNIngoMoneyFragment.TAG)
            as? RNIngoMoneyFragment
        ?: run {
          promise.reject(
            ERROR_MISSING_PRESENTATION_CONTEXT,
            "Host activity does not support IngoMoney launcher. Have you called RNIngoMoneyFragmentResultHost.get(this) in ReactActivity",
            null as Throwable?
          )
          return
        }

    FraudForceManager.refresh(reactContext)

    val blackbox = FraudForceManager.getBlackbox(reactContext)

    if (blackbox.isBlank()) {
      emitLaunchFailure(ERROR_LAUNCH_FAILED, "FraudForce blackbox is empty")
      promise.reject(
        ERROR_LAUNCH_FAILED,
        "FraudForce blackbox is empty",
        null as Throwable?
      )
      return
    }

    // State is set only after every check passes, so early rejections leave the module free for
    // the next call.
    isLaunching = true
    pendingPromise = promise

    IngoSdkSession.Builder(reactContext)
      .baseUrl(baseUrl)
      .sdkAuthorizationToken(sessionId)
      .customerId(customerId)
      .fraudforceDeviceBlackbox(blackbox)
      .activityResultLauncher(fragment.launcher)
      .analytics(RNIngoAnalytics(reactContext))
      .isLoggingEnabled(false)
      .build()
      .start(
        {
          // onSuccess callback
          isLaunching = false
          // Launch success only emits an event; the promise stays pending until the activity
          // result arrives.
          emitLaunchSuccess(customerId)
          // promise resolve sẽ gọi khi onExit (map từ ActivityResultRegistry)
        },
        { error ->
          // onError callback
          isLaunching = false
          val message = error.message ?: "Unknown error"
          emitLaunchFailure(ERROR_LAUNCH_FAILED, message)
          rejectPendingPromise(ERROR_LAUNCH_FAILED, message, error)
          // Frees the module so a new launch can start after an SDK error.
          clearState()
        },
      )
  }

  fun handleIngoResult(resultCode: Int, data: String?) {
    val result: WritableMap = Arguments.createMap()
    // Only RESULT_OK with non-blank data is parsed; a cancelled result, or OK with no data, emits
    // an empty exit map, and non-JSON text becomes {raw: text}.
    if (resultCode == Activity.RESULT_OK && !data.isNullOrBlank()) {
      val parsed = parseJsonToWritableMap(data)
      result.merge(parsed)
    }

    emitExit(result)
    // Resolves true whatever the result code, then clears state; with no pending promise only the
    // exit event is sent.
    resolvePendingPromise()
    clearState()
  }

  private fun emitLaunchSuccess(customerId: String) {
    val payload = Arguments.createMap().apply {
      putString("customerId", customerId)
    }
    eventEmitter.emit(EVENT_LAUNCH_SUCCESS, payload)
  }

  private fun emitLaunchFailure(code: String, message: String) {
    val payload = Arguments.createMap().apply {
      putString("code", code)
      putString("message", message)
    }
    eventEmitter.emit(EVENT_LAUNCH_FAILURE, payload)
  }

  private fun emitExit(payload: WritableMap) {
    eventEmitter.emit(EVENT_EXIT, payload)
  }

  private fun resolvePendingPromise() {
    pendingPromise?.resolve(true)
  }

  private fun rejectPendingPromise(code: String, message: String, throwable: Throwable?) {
    pendingPromise?.reject(code, message, throwable)
  }

  private fun clearState() {
    pendingPromise = null
    isLaunching = false
  }

  /**
   * Empty handlers for React Native's NativeEventEmitter, which calls them on subscribe and
   * unsubscribe.
   */
  @ReactMethod
  fun addListener(eventName: String) {
  }

  @ReactMethod
  fun removeListeners(count: Int) {
  }

  companion object {
    const val NAME = "RNIngoMoney"

    // Event names
    private const val EVENT_LAUNCH_SUCCESS = "ingoLaunchSuccess"
    private const val EVENT_LAUNCH_FAILURE = "ingoLaunchFailure"
    private const val EVENT_EXIT = "ingoExit"
    private const val EVENT_ANALYTICS = "ingoAnalytics"

    // Error codes
    private const val ERROR_INVALID_PARAMETERS = "INGO_INVALID_PARAMETERS"
    private const val ERROR_MISSING_PRESENTATION_CONTEXT = "INGO_MISSING_PRESENTATION_CONTEXT"
    private const val ERROR_LAUNCH_ALREADY_IN_PROGRESS = "INGO_LAUNCH_ALREADY_IN_PROGRESS"
    private const val ERROR_LAUNCH_FAILED = "INGO_LAUNCH_FAILED"
  }
}
