/*
 * Exposes the CdipAnalytics client to JavaScript as the native module "RNCdipAnalytics". Each
 * bridge method turns its optional ReadableMap into a JsonObject with toJsonObject and forwards
 * the call through withAnalytics. withAnalytics looks up CdipAnalytics.get() on every call, and
 * turns any failure into a warning in Logcat and in Embrace. So JavaScript callers get no return
 * value and never see an exception.
 */
package com.garvivo.JSBridge

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.garvivo.analytics.CdipAnalytics
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.Severity

class CdipAnalyticsModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

        private val TAG = "CDIP_ANALYTICS_BRIDGE"

    override fun getName(): String = "RNCdipAnalytics"

        private inline fun withAnalytics(block: (CdipAnalytics) -> Unit) {
            // runCatching also covers CdipAnalytics.get(), so a failure to obtain the client is
            // logged the same way as a failure inside the block.
            runCatching { block(CdipAnalytics.get()) }
                .onFailure {
                    Log.w(TAG, "CdipAnalyticsModule call failed", it)
                    // toString() gives the exception class together with its message, and the
                    // separate "message" entry falls back to "no message" when the message is
                    // null.
                    Embrace.getInstance().logMessage(
                        "CdipAnalyticsModule call failed",
                        Severity.WARNING,
                        mapOf(
                            "exception" to it.toString(),
                            "message" to (it.message ?: "no message")
                        )
                    )
                }
        }

    /**
     * Track an event with optional properties.
     */
    @ReactMethod
    fun track(event: String, props: ReadableMap?) {
        withAnalytics {
            // A missing props map is passed on as null, not as an empty JsonObject.
            it.track(event, props?.toJsonObject())
        }
    }

    /**
     * Identify a user with optional traits.
     */
    @ReactMethod
    fun identify(id: String, traits: ReadableMap?) {
        withAnalytics {
            // Traits follow the same rule as props: null stays null, and nested maps and arrays
            // are converted recursively.
            it.identify(id, traits?.toJsonObject())
        }
    }

    /**
     * Calls reset on the analytics client.
     */
    @ReactMethod
    fun reset() {
        withAnalytics { it.reset() }
    }

    /**
     * Toggle analytics on/off.
     */
    @ReactMethod
    fun updateConfiguration(isEnabled: Boolean) {
        withAnalytics { it.updateConfiguration(isEnabled) }
    }
}
