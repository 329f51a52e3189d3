/*
 * Reads the device advertising ID by reflection on the IO dispatcher and reports success in the
 * Pair's Boolean.
 */
package com.garvivo.analytics

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CdipAdvertisingId {
    // Returns the advertising ID with true, or null with false when it is unavailable, limited or zeroed.
    suspend fun fetch(context: Context): Pair<String?, Boolean> = withContext(Dispatchers.IO) {
        try {
            // A missing class or method, or a call that fails, throws here, and the catch below
            // turns it into null to false.
            val clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val info = clientClass.getMethod("getAdvertisingIdInfo", Context::class.java).invoke(null, context)
            val limited = info.javaClass.getMethod("isLimitAdTrackingEnabled").invoke(info) as Boolean
            // Limited tracking is checked before the ID is read, so no ID is returned once the
            // user has limited it.
            if (limited) return@withContext null to false

            val id = info.javaClass.getMethod("getId").invoke(info) as String
            if (id.isBlank() || isZeroed(id)) return@withContext null to false
            id to true
        } catch (e: Throwable) {
            null to false
        }
    }

    internal fun isZeroed(id: String) = id == "00000000-0000-0000-0000-000000000000"
}
