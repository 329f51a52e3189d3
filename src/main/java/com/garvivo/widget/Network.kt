/*
 * Builds signed GET requests for the widget API and runs them on one shared OkHttp client as a
 * suspend call. executeRequest calls buildRequest, which reads the stored token through
 * WidgetUtils and the key pair from Keys, then hashes a UTC date and the secret into a chain and
 * signs the method, path, query and device fields into one SHA-256 hex string sent in
 * x-signed-auth. A missing token or key, a bad Base64 value or any thrown exception makes
 * buildRequest return null, and executeRequest then returns null without touching the network. A
 * 2xx response gives its body text, any other status gives null, and transport errors are
 * rethrown.
 */
package com.garvivo.widget

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.webkit.WebSettings
import com.garvivo.BuildConfig
import com.garvivo.keystore.Keys
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.Severity
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object Network {
  /**
   * Each of the connect, read and write timeouts applies separately, so a whole call can run
   * longer than 12 seconds.
   */
  private const val TIMEOUT_SECONDS = 12L
  /**
   * Built on first use and then reused by every executeRequest call.
   */
  private val client by lazy {
    OkHttpClient.Builder()
      .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
      .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
      .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
      .build()
  }
  /**
   * Gives eight digits (day, month, then year) and is always computed in UTC, so the signed date
   * does not depend on the device time zone.
   */
  private val utcDateFormatter =
    DateTimeFormatter.ofPattern("ddMMyyyy", Locale.US).withZone(ZoneId.of("UTC"))
  /**
   * Carries no zone of its own, so it can only format zoned values, and Z prints the offset, e.g.
   * +0100.
   */
  private val isoDateFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)

  private fun formatDateDMY(instant: Instant): String {
    return utcDateFormatter.format(instant)
  }

  /**
   * Gives two lowercase hex digits per byte, and negative bytes still print as two digits, so a
   * 32-byte digest becomes 64 characters.
   */
  private fun toHex(bytes: ByteArray): String {
    return bytes.joinToString("") { "%02x".format(it) }
  }

  private fun sha256(text: String): String {
    val digest = MessageDigest.getInstance("SHA-256")
    // Kotlin's toByteArray encodes as UTF-8.
    val hash = digest.digest(text.toByteArray())
    return toHex(hash)
  }

  private fun getSignature(
    mlDate: String,
    info: Map<String, String?>,
    method: String,
    path: String,
    query: String,
    secret: String
  ): String {
    // step2 feeds step3 and is also the prefix of the final hash, so any change to this order or
    // concatenation changes every signature.
    val step1 = sha256(mlDate + secret)
    val step2 = sha256(step1 + secret)
    val step3 = sha256("" + step2)

    // The ten fields are joined by newlines in a fixed order. A missing map entry becomes an empty
    // line, so the positions stay stable.
    val data = listOf(
      method.uppercase(),
      path,
      query,
      step3,
      info["mlTime"] ?: "",
      info["userAgent"] ?: "",
      info["appVersion"] ?: "",
      info["isEmulator"] ?: "",
      info["source"] ?: "",
      info["deviceId"] ?: ""
    ).joinToString("\n")

    return sha256(step2 + data)
  }

  /**
   * If the WebView default user agent throws, the JVM http.agent property is used instead, and
   * "unknown" if that is null too.
   */
  private fun getUserAgent(context: Context): String {
    return try {
      WebSettings.getDefaultUserAgent(context)
    } catch (e: RuntimeException) {
      System.getProperty("http.agent") ?: "unknown"
    }
  }

  /**
   * "/w?x=1&y=2" gives ("/w", "x=1&y=2"), and "/w" gives ("/w", ""). limit = 2 keeps any later '?'
   * inside the query.
   */
  private fun generatePathAndQuery(route: String): Pair<String, String> {
    val parts = route.split("?", limit = 2)
    return Pair(parts[0], if (parts.size > 1) parts[1] else "")
  }

  /**
   * Returns true at the first matching build property. The final list matches substrings, so any
   * PRODUCT containing "sdk" counts.
   */
  private fun isEmulator(): Boolean {
    if (Build.FINGERPRINT.startsWith("generic")) return true
    if (Build.FINGERPRINT.startsWith("unknown")) return true
    if (Build.MODEL.contains("google_sdk")) return true
    if (Build.MODEL.contains("Emulator")) return true
    if (Build.MODEL.contains("Android SDK built for x86")) return true
    if (Build.MANUFACTURER.contains("Genymotion")) return true
    if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) return true
    if (Build.PRODUCT == "google_sdk") return true

    val suspiciousProducts = listOf("sdk_google", "google_sdk", "sdk", "sdk_x86", "vbox86p", "emulator", "simulator")
    return suspiciousProducts.any { Build.PRODUCT.contains(it) }
  }

  /**
   * Returns both values or neither. If either entry is missing, or Keys throws, the result is
   * (null, null), and buildRequest then gives up.
   */
  private fun getApiKeys(): Pair<String?, String?> {
    return try {
      val keysInstance = Keys.getInstance()
      val store = keysInstance.Store
      val apiKey = store["SIGNATURE_API_KEY"]
      val apiSecret = store["SIGNATURE_API_SECRET"]
      if (apiKey == null || apiSecret == null) Pair(null, null) else Pair(apiKey, apiSecret)
    } catch (e: Exception) {
      Pair(null, null)
    }
  }

  private fun getDeviceId(context: Context): String {
    return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
  }

  /**
   * One instant feeds mlDate, mlTime and x-local-iso, so the signature and the headers describe
   * the same moment.
   */
  private fun buildRequest(context: Context, route: String): Request? {
    try {
      val instant = Instant.now()
      val mlDate = formatDateDMY(instant)
      val mlTime = instant.toEpochMilli().toString()
      val userAgent = getUserAgent(context)
      val (path, query) = generatePathAndQuery(route)
      val deviceId = getDeviceId(context)

      val widgetToken = WidgetUtils.getWidgetToken(context) ?: return null
      val (apiKey, apiSecret) = getApiKeys()
      if (apiKey == null || apiSecret == null) return null

      // A Base64 failure returns here and never reaches the outer catch, so it is not logged.
      val decodedApiKey = try {
        String(Base64.decode(apiKey, Base64.DEFAULT))
      } catch (e: Exception) {
        return null
      }
      val decodedApiSecret = try {
        String(Base64.decode(apiSecret, Base64.DEFAULT))
      } catch (e: Exception) {
        return null
      }

      // The method, time, version, emulator flag, source, user agent and device id signed here are
      // the same values sent in the headers below.
      val signKey = getSignature(
        mlDate,
        mapOf(
          "mlTime" to mlTime,
          "appVersion" to BuildConfig.VERSION_NAME,
          "isEmulator" to isEmulator().toString(),
          "source" to "mobileApp",
          "userAgent" to userAgent,
          "deviceId" to deviceId
        ),
        "GET",
        path,
        query,
        decodedApiSecret
      )

      // Uses the local zone, unlike the UTC mlDate, so near midnight the two dates can differ.
      val localIso = instant.atZone(ZoneId.systemDefault()).format(isoDateFormatter)

      // route is appended directly after the host with no separator added.
      val requestBuilder = Request.Builder()
        .url("https://mobile.widget-api.example$route")
        .get()
        .header("Authorization", "Bearer $widgetToken")
        .header("x-app-version", BuildConfig.VERSION_NAME)
        .header("x-ml-date", mlDate)
        .header("x-ml-time", mlTime)
        .header("x-device-id", deviceId)
        .header("x-local-iso", localIso)
        .header("x-OS-version", Build.VERSION.RELEASE)
        .header("x-source", "mobileApp")
        .header("device-pixel-ratio", context.resources.displayMetrics.density.toString())
        .header("x-app-session-id", UUID.randomUUID().toString())
        .header("x-request-id", UUID.randomUUID().toString())
        .header("x-is-emulator", isEmulator().toString())
        .header("x-signed-auth", "api_key=$decodedApiKey,signature=$signKey")
        .header("x-request-os", "Android ${Build.VERSION.RELEASE}")
        .header("x-request-platform", "Android")
        .header("x-user-agent-mobile", userAgent)

      return requestBuilder.build()
    } catch (e: Exception) {
      // Falls back to toString when the message is null or empty, so the logged error is never
      // blank.
      val errorMessage = e.message?.takeIf { it.isNotEmpty() } ?: e.toString()
      val properties = HashMap<String, String>()
      properties["error"] = errorMessage
      Embrace.getInstance().logMessage(
        "[ANDROID_WIDGET] Error building network message",
        Severity.ERROR,
        properties
      )
      return null
    }
  }

  /**
   * Suspends until OkHttp answers on its own thread. A body string of null means either no request
   * could be built, the status was not 2xx, or the response had no body.
   */
  suspend fun executeRequest(context: Context, route: String): String? {
    val request = buildRequest(context, route) ?: return null

    return suspendCancellableCoroutine { continuation ->
      val call = client.newCall(request)
      // Cancelling the coroutine cancels the HTTP call, and both callbacks check isCancelled so
      // they never resume a cancelled continuation.
      continuation.invokeOnCancellation { call.cancel() }

      call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
          if (continuation.isCancelled) return
          continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
          if (continuation.isCancelled) {
            // Nobody reads it: released here, as the finally below does on the other paths.
            response.close()
            return
          }

          try {
            // isSuccessful means a status code from 200 to 299.
            if (response.isSuccessful) {
              continuation.resume(response.body?.string())
            } else {
              continuation.resume(null)
            }
          } catch (e: Exception) {
            // Reading the body can throw, and that error reaches the caller of executeRequest.
            continuation.resumeWithException(e)
          } finally {
            response.close()
          }
        }
      })
    }
  }
}
