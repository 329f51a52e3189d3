/*
 * Turns activity creation and app foreground and background changes into analytics events. The
 * class is registered twice. As activity lifecycle callbacks, it checks for an install or update
 * and for a deep link each time an activity is created. As a process lifecycle observer, it
 * reports app opens and backgrounding. Every path goes through handleLifecycleEvent, which
 * dispatches on an event type and catches any Throwable, so a tracking failure is logged but never
 * reaches the lifecycle dispatcher. The version and build held in CdipStore carry state across
 * launches, and firstLaunch separates the first process start from later returns from the
 * background.
 */
package com.garvivo.analytics

import android.app.Activity
import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.Severity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class CdipAnalyticsActivityLifecycleCallbacks(
    private val analytics: CdipAnalytics,
    private val store: CdipStore,
    private val packageInfo: PackageInfo,
) : Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    private val TAG = "CDIP_ANALYTICS"
    /**
     * Starts true and is cleared after the first onStart, so only that first start is reported as
     * a fresh launch.
     */
    private val firstLaunch = AtomicBoolean(true)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Runs for every created activity, not just the first. After the first run the store
        // already holds the current version and build, so later runs track nothing and rewrite the
        // same values.
        handleLifecycleEvent(LifecycleEventType.INSTALL_OR_UPDATE)
        // Called for every created activity; it tracks nothing unless the activity's intent
        // carries a data URI.
        handleLifecycleEvent(LifecycleEventType.DEEP_LINK, activity = activity)
    }

    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}

    override fun onStart(owner: LifecycleOwner) {
        // The flag is read before it is cleared, so the first start reports true and every later
        // start reports false.
        handleLifecycleEvent(LifecycleEventType.APP_OPENED, firstLaunch = firstLaunch.get())
        firstLaunch.set(false)
    }

    /**
     * The process owner reports a stop only when the whole app leaves the foreground, not when a
     * single activity stops.
     */
    override fun onStop(owner: LifecycleOwner) {
        handleLifecycleEvent(LifecycleEventType.APP_BACKGROUNDED)
    }

    /**
     * The activity callbacks are removed at once, but removing the observer is posted to the main
     * looper because lifecycle observers must be changed on the main thread.
     */
    fun stop(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        val handler = Handler(Looper.getMainLooper())
        handler.post { ProcessLifecycleOwner.get().lifecycle.removeObserver(this) }
    }

    /**
     * firstLaunch only matters for APP_OPENED and activity only for DEEP_LINK; the other event
     * types ignore them.
     */
    private fun handleLifecycleEvent(
        eventType: LifecycleEventType,
        firstLaunch: Boolean = false,
        activity: Activity? = null,
    ) {
        try {
            when (eventType) {
                LifecycleEventType.INSTALL_OR_UPDATE -> {
                    // A missing versionName becomes an empty string so it can be stored and
                    // compared as text.
                    val version = packageInfo.versionName ?: ""
                    // longVersionCode only exists from API 28; older devices use versionCode. Both
                    // are turned into a decimal string so the comparison with the stored build is
                    // a plain string comparison.
                    val build =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            packageInfo.longVersionCode.toString()
                        } else {
                            packageInfo.versionCode.toString()
                        }

                    val appInfo = store.appInfo
                    // No stored info, or stored info without a build, counts as a fresh install.
                    if (appInfo == null || appInfo.build == null) {
                        analytics.track(
                            "Application Installed",
                            buildJsonObject {
                                put("version", version)
                                put("build", build)
                            },
                        )
                    } else if (appInfo.build != build || appInfo.version != version) {
                        analytics.track(
                            "Application Updated",
                            buildJsonObject {
                                put("version", version)
                                put("build", build)
                                put("previous_version", appInfo.version ?: "")
                                put("previous_build", appInfo.build ?: "")
                            },
                        )
                    }

                    // Set the new app info
                    store.appInfo = CdipStore.AppInfo(version = version, build = build)
                }

                LifecycleEventType.DEEP_LINK -> {
                    // Get the intent that started the activity
                    val intent = activity?.intent ?: return
                    // An activity started without a data URI ends here with no event.
                    val uri = intent.data ?: return
                    val properties =
                        buildJsonObject {
                            // The referrer is added only when the activity reports one.
                            activity?.referrer?.let { put("referrer", it.toString()) }

                            // Opaque URIs such as mailto: throw when their query is read. The
                            // catch keeps the event, which is still tracked with just the referrer
                            // and url.
                            try {
                                // Add all query parameters to properties
                                uri.queryParameterNames.forEach { paramName ->
                                    uri.getQueryParameter(paramName)?.let { paramValue ->
                                        if (paramValue.isNotBlank()) {
                                            // Each name becomes a top-level key, getQueryParameter
                                            // gives the first value of a repeated name, and blank
                                            // values are dropped. For example, ?utm_source=mail&x=
                                            // adds only utm_source. A parameter named referrer
                                            // replaces the referrer put above.
                                            put(paramName, paramValue)
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                Log.w(TAG, "Failed to parse URI parameters for $uri", e)
                                Embrace.getInstance().logMessage(
                                    "[$TAG] Failed to parse URI parameters for $uri",
                                    Severity.WARNING,
                                    mapOf(
                                        "uri" to uri.toString(),
                                        "error" to e.toString(),
                                        "message" to (e.message ?: ""),
                                    ),
                                )
                            }

                            // Put last, so url always holds the full URI even if a query parameter
                            // is also named url.
                            put("url", uri.toString())
                        }

                    // Track the deep link
                    analytics.track("Deep Link Opened", properties)
                }

                LifecycleEventType.APP_OPENED -> {
                    val properties =
                        buildJsonObject {
                            // Only the first start carries version and build. Here a null
                            // versionName is written as JSON null, unlike the empty string used
                            // for install tracking.
                            if (firstLaunch) {
                                put("version", packageInfo.versionName)
                                put(
                                    "build",
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        packageInfo.longVersionCode.toString()
                                    } else {
                                        packageInfo.versionCode.toString()
                                    },
                                )
                            }
                            // from_background is the inverse of firstLaunch: the first start gives
                            // false and every later start gives true.
                            put("from_background", !firstLaunch)
                        }
                    analytics.track("Application Opened", properties)
                }

                LifecycleEventType.APP_BACKGROUNDED -> {
                    analytics.track("Application Backgrounded")
                }
            }
        } catch (e: Throwable) {
            // Failures are logged locally and as an Embrace warning tagged with the event type,
            // and are then swallowed.
            Log.w(TAG, "CDIP lifecycle event failed: ${eventType.name}", e)
            Embrace.getInstance().logMessage(
                "[$TAG] CDIP lifecycle event failed: ${eventType.name}",
                Severity.WARNING,
                mapOf(
                    "eventType" to eventType.name,
                    "error" to e.toString(),
                    "message" to (e.message ?: ""),
                ),
            )
        }
    }

    /**
     * Private to this class and used only to pick the branch in handleLifecycleEvent.
     */
    private enum class LifecycleEventType {
        INSTALL_OR_UPDATE,
        DEEP_LINK,
        APP_OPENED,
        APP_BACKGROUNDED,
    }

    companion object {
        /**
         * The package lookup can throw NameNotFoundException to the caller, and a null result
         * fails with a null-pointer exception through the !! operator.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun register(
            application: Application,
            analytics: CdipAnalytics,
        ): CdipAnalyticsActivityLifecycleCallbacks {
            // Each registration builds its own store over the application context.
            val store = CdipStore(application)
            val packageInfo =
                application.packageManager.getPackageInfo(application.packageName, 0)!!
            val callbacks = CdipAnalyticsActivityLifecycleCallbacks(analytics, store, packageInfo)
            // Activity callbacks take effect immediately, so any activity created after this call
            // is seen even before the posted observer is added.
            application.registerActivityLifecycleCallbacks(callbacks)
            // Posted to the main looper, as in stop(), because updateConfiguration(true) may run on
            // another thread. If the process is already started, adding the observer brings it up
            // to the current state, so onStart fires then with firstLaunch true.
            Handler(Looper.getMainLooper()).post { ProcessLifecycleOwner.get().lifecycle.addObserver(callbacks) }
            return callbacks
        }
    }
}
