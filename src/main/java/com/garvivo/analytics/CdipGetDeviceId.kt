/*
 * Returns a device identifier, reading a cached value from CdipStore first and otherwise deriving
 * one from the Widevine DRM unique id or a random UUID, then saving it so later calls reuse it.
 */
package com.garvivo.analytics

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

private const val TAG = "CDIP_ANALYTICS"

suspend fun getOrCreateDeviceId(context: Context): String =
    withContext(Dispatchers.IO) {
        val store = CdipStore(context)

        // A blank stored id counts as missing, so a new one is generated rather than returned.
        store.deviceId?.takeIf { it.isNotBlank() }?.let {
            return@withContext it
        }

        // Fall back to a random id when the DRM-based id is unavailable or too slow
        val generated =
            withTimeoutOrNull(2000) {
                computeWidevineDeviceId()
            } ?: UUID.randomUUID().toString()

        store.deviceId = generated
        return@withContext generated
    }

// SHA-256 hex digest of the Widevine DRM "deviceUniqueId" property, or null on failure
private fun computeWidevineDeviceId(): String? {
    val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)
    var mediaDrm: MediaDrm? = null
    try {
        mediaDrm = MediaDrm(WIDEVINE_UUID)
        val deviceUniqueId = mediaDrm.getPropertyByteArray("deviceUniqueId")
        val digest = MessageDigest.getInstance("SHA-256").digest(deviceUniqueId)
        // Each digest byte becomes two lowercase hex digits, so the 32-byte hash gives a
        // 64-character string.
        return digest.joinToString("") { "%02x".format(it) }
    } catch (err: Throwable) {
        return null
    } finally {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            runCatching { mediaDrm?.release() }
        } else {
            runCatching { mediaDrm?.release() }
        }
    }
}
