/*
 * Builds a LocationData from the Android LocationManager, falling back from cached fixes to one
 * live request bounded by CurrentLocationTimeoutMs. Every number except the coordinates and the
 * timestamp is passed on as a string.
 */
package com.renvilio.sdk.kotlin.common.features.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Reads the device's location through the Context registered in ingoApplicationState: the newest
 * last known fix, else a current one. Null without a Context, a permission or a fix.
 */
class LocationProviderImpl : LocationProvider {
    /**
     * The runtime check below backs this suppression: it returns before any location call when
     * neither permission is granted.
     */
    @SuppressLint("MissingPermission")
    override suspend fun getLocationData(): LocationData? {
        val context = ingoApplicationState[Context::class] as? Context ?: return null
        val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (!permitted || manager == null) return null
        // Only enabled providers are asked. An empty list skips both the cached and the live
        // lookup, and the result is null.
        val providers = manager.getProviders(true)
        // Among the cached fixes, the one with the largest time wins; for example, a fix at time
        // 2000 beats one at time 1500.
        val location = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: providers.firstOrNull()?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.R }?.let { provider ->
                withTimeoutOrNull(CurrentLocationTimeoutMs) {
                    // getCurrentLocation exists only from API 30, which is why the version check
                    // above is needed. A null callback and a timeout both give null.
                    suspendCancellableCoroutine<Location?> { continuation ->
                        manager.getCurrentLocation(provider, null, context.mainExecutor) { continuation.resume(it) }
                    }
                }
            }
        return location?.let {
            LocationData(
                latitude = it.latitude,
                longitude = it.longitude,
                horizontalAccuracy = it.accuracy.toString(),
                verticalAccuracy = it.verticalAccuracyMeters.toString(),
                altitude = it.altitude.toString(),
                bearing = it.bearing.toString(),
                bearingAccuracy = it.bearingAccuracyDegrees.toString(),
                speed = it.speed.toString(),
                speedAccuracy = it.speedAccuracyMetersPerSecond.toString(),
                timestamp = it.time
            )
        }
    }

    private companion object {
        const val CurrentLocationTimeoutMs = 10_000L
    }
}
