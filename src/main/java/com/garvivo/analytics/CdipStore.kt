/*
 * Keeps analytics identifiers, app version and build, and an ad-tracking flag in one private
 * SharedPreferences file. Each property reads the stored value on every get and writes one key
 * through an edit block on set, so nothing is cached in memory.
 */
package com.garvivo.analytics

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class CdipStore(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(CdipSharedPreferenceKeys.CDIP_SHARED_PREF, Context.MODE_PRIVATE)

    var anonymousId: String?
        get() = prefs.getString(KEY_ANONYMOUS_ID, null)
        set(value) { prefs.edit { putString(KEY_ANONYMOUS_ID, value) } }

    var appInfo: AppInfo?
        get() {
            // Both version and build must be stored, or the getter returns null, even when one of
            // them is present.
            val version = prefs.getString(KEY_APP_VERSION, null) ?: return null
            val build = prefs.getString(KEY_APP_BUILD, null) ?: return null
            return AppInfo(version, build)
        }
        set(value) {
            // Both keys are written in one edit, and assigning null writes null to both, which
            // SharedPreferences treats as removing them.
            prefs.edit {
                putString(KEY_APP_VERSION, value?.version)
                putString(KEY_APP_BUILD, value?.build)
            }
        }

    var deviceId: String?
        get() = prefs.getString(KEY_DEVICE_ID, null)
        set(value) { prefs.edit { putString(KEY_DEVICE_ID, value) } }

    var advertisingId: String?
        get() = prefs.getString(KEY_AD_ID, null)
        set(value) { prefs.edit { putString(KEY_AD_ID, value) } }

    var adTrackingEnabled: Boolean
        get() = prefs.getBoolean(KEY_AD_TRACKING_ENABLED, true)
        set(value) { prefs.edit { putBoolean(KEY_AD_TRACKING_ENABLED, value) } }

    fun clearAll() {
        // Removes every key in this file, after which adTrackingEnabled reads true again.
        prefs.edit { clear() }
    }

    data class AppInfo(val version: String, val build: String)

    companion object {
        private const val KEY_ANONYMOUS_ID = "anonymous_id"
        private const val KEY_APP_VERSION = "app_version"
        private const val KEY_APP_BUILD = "app_build"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_AD_ID = "ad_id"
        private const val KEY_AD_TRACKING_ENABLED = "ad_tracking_enabled"
    }
}
