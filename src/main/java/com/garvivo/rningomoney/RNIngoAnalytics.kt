/*
 * Forwards each SDK analytics event to JavaScript as an "ingoAnalytics" device event carrying the
 * event name and any string properties; the module exports the same name under events.analytics.
 */
package com.garvivo.rningomoney

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics

/**
 * Forwards Ingo SDK analytics events to JS over the RN event emitter.
 */
internal class RNIngoAnalytics(
  private val reactContext: ReactApplicationContext,
) : IngoAnalytics {
  override fun trackEvent(name: String, properties: Map<String, String>?) {
    val payload = Arguments.createMap().apply {
      putString("name", name)
      // Null or empty properties omit the key, so JS sees only {name}.
      if (properties != null && properties.isNotEmpty()) {
        val propsMap = Arguments.createMap().apply {
          properties.forEach { (k, v) -> putString(k, v) }
        }
        putMap("properties", propsMap)
      }
    }
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("ingoAnalytics", payload)
  }
}
