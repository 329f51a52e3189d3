/* Stand-in for the FraudForce device-risk SDK (not served here): its blackbox is collected from the device it runs on. */
package com.iovation.mobile.android

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

class FraudForceConfiguration private constructor(val subscriberKey: String?, val enableNetworkCalls: Boolean) {
  class Builder {
    private var subscriberKey: String? = null
    private var enableNetworkCalls = false

    fun subscriberKey(subscriberKey: String?) = apply { this.subscriberKey = subscriberKey }

    fun enableNetworkCalls(enable: Boolean) = apply { enableNetworkCalls = enable }

    fun build() = FraudForceConfiguration(subscriberKey, enableNetworkCalls)
  }
}

object FraudForceManager {
  private var configuration: FraudForceConfiguration? = null
  private var collectedAt = 0L

  fun initialize(configuration: FraudForceConfiguration, context: Context) {
    this.configuration = configuration
    refresh(context)
  }

  fun refresh(context: Context) {
    collectedAt = System.currentTimeMillis()
  }

  /** The device's attributes, Base64-encoded; empty until initialize has run. */
  fun getBlackbox(context: Context): String {
    val config = configuration ?: return ""
    val metrics = context.resources.displayMetrics
    val device = JSONObject()
      .put("subscriberKey", config.subscriberKey ?: "")
      .put("package", context.packageName)
      .put("manufacturer", Build.MANUFACTURER)
      .put("model", Build.MODEL)
      .put("release", Build.VERSION.RELEASE)
      .put("sdk", Build.VERSION.SDK_INT)
      .put("androidId", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
      .put("locale", Locale.getDefault().toLanguageTag())
      .put("timeZone", TimeZone.getDefault().id)
      .put("screen", "${metrics.widthPixels}x${metrics.heightPixels}@${metrics.densityDpi}")
      .put("collectedAt", collectedAt)
    // This blackbox is readable JSON under Base64, where the real SDK's blackbox is an opaque
    // encrypted string; enableNetworkCalls is stored but never read.
    return Base64.encodeToString(device.toString().toByteArray(), Base64.NO_WRAP)
  }
}
