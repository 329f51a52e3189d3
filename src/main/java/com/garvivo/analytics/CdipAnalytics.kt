/*
 * Collects analytics calls (track, identify) and posts each one as a JSON payload to a fixed
 * receiver URL over OkHttp, through a single process-wide instance built by setup. setup creates
 * the instance under a lock. It then stores the advertising id and tracking flag on an IO
 * coroutine, calls getOrCreateDeviceId, and attaches the lifecycle and push observers. Each public
 * call builds a CdipPayload holding one record, and send serializes it and enqueues an
 * asynchronous POST. Failures while serializing, enqueueing or receiving the response are logged
 * and reported to Embrace as warnings. updateConfiguration turns sending on or off and attaches or
 * drops the observers.
 */
package com.garvivo.analytics

import android.app.Application
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.Severity
import java.io.IOException
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class CdipAnalytics private constructor(private val app: Application) {

  private val TAG = "CDIP_ANALYTICS"
  private val endpoint = "https://receiver.example/v4/receive/json/188"

  companion object {
    private const val EVENT_SUBTYPE = 1
    private const val PLATFORM_OS_ANDROID = 5
    private const val PRODUCT_ID_ANDROID = 901

    /**
     * Volatile makes a fully built instance visible to threads that read it outside the
     * synchronized block in setup.
     */
    @Volatile
    private var instance: CdipAnalytics? = null

    /**
     * Call once (e.g., from Application.onCreate) to initialize and return the singleton.
     */
    fun setup(app: Application): CdipAnalytics =
      instance ?: synchronized(this) {
        // The second null check inside the lock means two threads that both passed the first check
        // still produce one instance.
        instance ?: CdipAnalytics(app).also { created ->
          instance = created

          // This runs on the new instance's IO scope, so setup returns before the advertising id
          // is fetched and stored.
          created.scope.launch {
            val store = CdipStore(app)
            val (adId, adTrackingEnabled) = CdipAdvertisingId.fetch(app)
            store.advertisingId = adId
            store.adTrackingEnabled = adTrackingEnabled
            getOrCreateDeviceId(app)
          }


          // These observers are kept in fields so that updateConfiguration can stop and clear
          // them, and create them again.
          created.lifecycleCallbacks = CdipAnalyticsActivityLifecycleCallbacks.register(app, created)

          created.pushTracker = CdipAnalyticsPushNotifications(created)
        }
      }

    /**
     * Get the existing instance. Throws if setup() hasn't been called.
     */
    @JvmStatic
    fun get(): CdipAnalytics = instance
      ?: throw IllegalStateException("CdipAnalytics not initialized. Call setup() first.")
  }

  /**
   * SupervisorJob keeps one failed child coroutine from cancelling the others launched on this
   * scope.
   */
  internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  private val json = Json {
    ignoreUnknownKeys = true
    prettyPrint = false
  }

  /**
   * Property initializers run in declaration order, and loadOrCreateAnonymousId reads store while
   * anonymousId is initialized below. Moving store after that line would leave it null at that
   * point.
   */
  private val store = CdipStore(app)
  private val http = OkHttpClient().newBuilder().build()
  private val mediaType = "application/json; charset=utf-8".toMediaType()

  // --- Lifecycle observers ---
  private var lifecycleCallbacks: CdipAnalyticsActivityLifecycleCallbacks? = null
  private var pushTracker: CdipAnalyticsPushNotifications? = null

  // --- State ---
  private var anonymousId: String = loadOrCreateAnonymousId()
  private var userId: String? = null
  private var traits: JsonObject? = null

  // --- Configuration ---
  internal data class Config(
    val libraryName: String = "cdip-analytics-android",
    val libraryVersion: String = "0.1.0",
    var enabled: Boolean = true
  )

  /**
   * send reads config.enabled on every call, so changing it takes effect on the next event.
   */
  internal val config = Config()

  fun track(event: String, properties: JsonObject? = null) {
    return send(buildCdipPayload("track", event, properties))
  }

  fun identify(id: String, traits: JsonObject? = null) {
    // The user id is read from traits["id"], else it is the id given. If both are missing, null or
    // empty, this returns without changing state or sending anything.
    val userId = (traits?.get("id") as? JsonPrimitive)?.contentOrNull?.ifEmpty { null } ?: id.ifEmpty { null } ?: return
    this.userId = userId
    // anonymousId and userId are put after the copied traits, so they replace keys of the same
    // name. For example, traits {"id":"u1","name":"A"} with id "x" store userId "u1" and add
    // anonymousId and userId next to name.
    this.traits = buildJsonObject {
      traits?.forEach { (k, v) -> this.put(k, v) }
      put("anonymousId", anonymousId)
      put("userId", userId)
    }
    // The identify record carries no event name or properties; the stored traits reach the payload
    // through the context built in buildCdipPayload.
    return send(buildCdipPayload("identify", null))
  }

  /**
   * The new anonymous id is persisted before the field is set, and nothing is sent, so the next
   * event carries no userId and the fresh anonymousId.
   */
  fun reset() {
    userId = null
    traits = null
    val id = UUID.randomUUID().toString()
    saveAnonymousId(id)
    anonymousId = id
  }

  /**
   * Synchronized keeps concurrent toggles from both seeing null observers and registering them
   * twice.
   */
  @Synchronized
  fun updateConfiguration(isEnabled: Boolean = true) {
    val oldValue = config.enabled
    config.enabled = isEnabled
    // Observers change only on a real transition; calling again with the same value only logs.
    if (oldValue != isEnabled) {
      if (isEnabled) {
        // Re-register observers if they were previously stopped
        if (lifecycleCallbacks == null) {
          lifecycleCallbacks = CdipAnalyticsActivityLifecycleCallbacks.register(app, this)
        }
        if (pushTracker == null) {
          pushTracker = CdipAnalyticsPushNotifications(this)
        }
        Log.d(TAG, "CDIP Analytics tracking enabled")
      } else {
        lifecycleCallbacks?.stop(app)
        lifecycleCallbacks = null
        pushTracker = null
        Log.d(TAG, "CDIP Analytics tracking disabled")
      }
    }
    Log.d(TAG, "CDIP Analytics configuration updated: enabled=$isEnabled")
  }

  // Getters
  fun userId(): String? = userId
  fun traits(): JsonObject? = traits
  fun anonymousId(): String = anonymousId

  /**
   * Track a push notification received event
   */
  fun trackPushReceived(message: RemoteMessage, source: String) {
    // While tracking is disabled pushTracker is null, so the message is dropped without any
    // output.
    pushTracker?.pushReceived(message, source)
  }

  private fun buildCdipPayload(type: String, event: String?, properties: JsonObject? = null): CdipPayload {
    val ctx = CdipAnalyticsContext.create(
      appContext = app,
      traits = traits,
      libraryName = config.libraryName,
      libraryVersion = config.libraryVersion,
      collectDeviceId = true,
    )

    // One timestamp feeds both the event time and the timezone offset, so both describe the same instant.
    val nowTs = System.currentTimeMillis()

    // timeZone is the default zone's offset in minutes at nowTs: at UTC+2 the offset is 7_200_000
    // ms, which gives 120. A build string of "42" becomes 42, while "4.2" gives null.
    return CdipPayload(
      listOf(
        CdipRecord(
          // event subtype & ts
          CdipEvent(
            type = CdipEvent.ML_CDIP_DEFAULT_TOPIC,
            subtype = EVENT_SUBTYPE,
            time = nowTs
          ),

          // product
          CdipProduct(
            id = PRODUCT_ID_ANDROID,
            versionApp = ctx.app.version,
            build = ctx.app.build?.toIntOrNull(),
          ),

          // platform
          CdipPlatform(
            os = PLATFORM_OS_ANDROID,
            version = ctx.os.version,
            lang = ctx.locale,
            timeZone = (TimeZone.getDefault().getOffset(nowTs) / 60_000),
          ),

          // identity
          CdipIdentityML(
            userId = userId,
            anonymousId = anonymousId,
          ),

          // extension
          CdipGarviVoAnalytics(
            type = type,
            event = event,
            properties = properties,
          )
        )
      )
    )
  }

  /**
   * When disabled, the event is discarded before serialization and no request id is made.
   */
  private fun send(event: CdipPayload) {
    if (!config.enabled)
      return

    // The same id goes into the X-Request-Id header and every Embrace report, so the receiver's
    // records and local failures can be matched.
    val requestId = UUID.randomUUID().toString()
    val payload: String = try {
      json.encodeToString(CdipPayload.serializer(), event)
    } catch (e: Exception) {
      Log.e(TAG, "Failed to serialize event", e)
      Embrace.getInstance().logMessage(
        "[$TAG] Failed to serialize event",
        Severity.WARNING,
        properties = mapOf(
          "requestId" to requestId,
          "error" to e.toString(),
          "message" to (e.message ?: "")
        ),
      )
      // An event that fails to serialize is dropped without a retry.
      return
    }

    val body = payload.toRequestBody(mediaType)
    val request = Request.Builder()
      .url(endpoint)
      .header("X-Request-Id", requestId)
      .post(body)
      .build()

    try {
      // enqueue returns at once and the callback runs on an OkHttp thread; a failed send is
      // reported but not retried.
      http.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
          Log.w(TAG, "Failed to send event", e)
          Embrace.getInstance().logMessage(
            "[$TAG] Failed to send event",
            Severity.WARNING,
            properties = mapOf(
              "requestId" to requestId,
              "error" to e.toString(),
              "message" to (e.message ?: "")
            ),
          )
        }

        override fun onResponse(call: Call, response: Response) {
          val code = response.code
          // If reading the body throws, the body is treated as an empty string so logging can go
          // on.
          val body = runCatching { response.body?.string() }.getOrNull().orEmpty()
          // isSuccessful covers codes 200 to 299; any other code is reported with the body text.
          if (response.isSuccessful) {
            Log.d(TAG, "Receiver OK reqId=$requestId code=$code message=$body")
          } else {
            Log.e(TAG, "Receiver non-2xx reqId=$requestId code=$code message=$body")
            Embrace.getInstance().logMessage(
              "[$TAG] Failed to send event, received non-2xx error",
              Severity.WARNING,
              properties = mapOf(
                "requestId" to requestId,
                "code" to code,
                "body" to body
              ),
            )
          }
          // Closing releases the connection even when the body read failed above.
          response.close()
        }
      })
    } catch (e: Exception) {
      Log.e(TAG, "Exception while enqueueing request", e)
      Embrace.getInstance().logMessage(
        "[$TAG] Exception while enqueueing request",
        Severity.WARNING,
        properties = mapOf(
          "requestId" to requestId,
          "error" to e.toString(),
          "message" to (e.message ?: "")
        ),
      )
    }
  }

  // --- Internal storage helpers ---
  private fun loadOrCreateAnonymousId(): String {
    // The id is stored the first time it is made, so later constructions reuse it until reset
    // replaces it.
    return store.anonymousId ?: UUID.randomUUID().toString().also { store.anonymousId = it }
  }

  private fun saveAnonymousId(value: String) {
    store.anonymousId = value
  }
}
