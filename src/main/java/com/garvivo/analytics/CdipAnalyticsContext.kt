/*
 * Builds the context attached to analytics events from package metadata, the default locale and
 * the OS release. create combines the app, locale and OS parts into a SegmentContext. The other
 * builders read device, network and screen data from CdipStore, system services and display
 * metrics into their own context types. If the app's package cannot be found, package lookup falls
 * back to an all-null AppContext and logs a warning locally and to Embrace.
 */
package com.garvivo.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.Severity
import java.util.Locale
import kotlinx.serialization.json.JsonObject

/**
 * CdipAnalyticsContext provides centralized access to app context information.
 */
object CdipAnalyticsContext {
    private const val TAG = "CDIP_ANALYTICS"

    internal fun create(
        appContext: Context,
        traits: JsonObject? = null,
        libraryName: String,
        libraryVersion: String,
        collectDeviceId: Boolean,
    ): SegmentContext {
        // This shadows the Context parameter, so from here on appContext is the built AppContext.
        val appContext = createAppContext(appContext)
        // Joins language and country with a hyphen, for example "en-US". A locale without a
        // country gives "en-".
        val locale = "${Locale.getDefault().language}-${Locale.getDefault().country}"
        val osContext = createOsContext()
        // The result carries only the app, locale and OS parts.
        return SegmentContext(
            app = appContext,
            locale = locale,
            os = osContext,
        )
    }

    private fun createAppContext(context: Context): AppContext =
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // Uses the same API 28 split as the lifecycle callbacks, so both report the build as
            // the same decimal string.
            val versionCode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toString()
                } else {
                    packageInfo.versionCode.toString()
                }
            val applicationInfo = packageInfo.applicationInfo
            // The name is null when the package has no applicationInfo.
            val applicationName =
                applicationInfo?.loadLabel(packageManager)?.toString()
            val versionName = packageInfo.versionName
            val packageName = packageInfo.packageName
            AppContext(
                build = versionCode,
                name = applicationName,
                version = versionName,
                namespace = packageName,
            )
        } catch (e: PackageManager.NameNotFoundException) {
            val errMsg = "CdipAnalyticsContext - Package Manager: Name not found"
            Log.e(TAG, errMsg)
            Embrace.getInstance().logMessage(
                "[$TAG] $errMsg",
                Severity.WARNING,
            )
            // Every field is null, so events still get an app context when the lookup fails.
            AppContext(build = null, name = null, version = null, namespace = null)
        }

    private fun createDeviceContext(
        context: Context,
        collectDeviceId: Boolean,
    ): DeviceContext {
        // All four values come from the store; none is generated here.
        val store = CdipStore(context)
        val advertisingId = store.advertisingId
        val adTrackingEnabled = store.adTrackingEnabled
        val anonymousId = store.anonymousId
        val deviceId = store.deviceId
        // Without a stored device id, the anonymous id is used only when device ids are not collected
        val id =
            if (deviceId.isNullOrBlank()) {
                // For example, with no device id, collectDeviceId false and anonymousId "abc", id
                // is "abc". With collectDeviceId true, id is null.
                if (collectDeviceId || anonymousId.isNullOrBlank()) null else anonymousId
            } else {
                deviceId
            }
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Build.DEVICE is the device's industrial design name, not a user-given name.
        val name = Build.DEVICE

        return DeviceContext(
            id = id,
            manufacturer = manufacturer,
            model = model,
            name = name,
            type = "android",
            advertisingId = advertisingId,
            adTrackingEnabled = adTrackingEnabled,
        )
    }

    private fun createNetworkContext(context: Context): NetworkContext {
        // Network connectivity information
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var hasWifi = false
        var hasCellular = false
        var hasBluetooth = false

        // Without a connectivity service, all three flags stay false.
        connectivityManager?.let { manager ->
            val network: Network? = manager.activeNetwork
            // With no active network, the capabilities are null and all flags stay false.
            val capabilities = manager.getNetworkCapabilities(network)
            capabilities?.let {
                // The transports are checked separately, so more than one flag can be true at
                // once.
                hasWifi = it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                hasCellular = it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                hasBluetooth = it.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            }
        }

        // Carrier information
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A blank operator name, as on a device without a SIM, becomes a null carrier.
        val carrier =
            telephonyManager?.networkOperatorName?.takeIf { it.isNotBlank() }

        return NetworkContext(
            wifi = hasWifi,
            cellular = hasCellular,
            bluetooth = hasBluetooth,
            carrier = carrier,
        )
    }

    private fun createOsContext(): OsContext = OsContext(name = "Android", version = Build.VERSION.RELEASE)

    private fun createScreenContext(context: Context): ScreenContext {
        // Screen information
        val displayMetrics = context.resources.displayMetrics
        // Density is the scale factor against 160 dpi, for example 2.0. Height and width are in
        // pixels and follow the current orientation.
        return ScreenContext(
            density = displayMetrics.density,
            height = displayMetrics.heightPixels,
            width = displayMetrics.widthPixels,
        )
    }
}
