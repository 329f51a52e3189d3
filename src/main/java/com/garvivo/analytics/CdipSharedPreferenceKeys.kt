/*
 * Collects constant strings: one preferences file name, plus keys for ad, device, anonymous ID and
 * app version values.
 */
package com.garvivo.analytics

object CdipSharedPreferenceKeys {
    const val CDIP_SHARED_PREF = "cdip_analytics_prefs"

    const val KEY_AD_ID = "ad_id"
    const val KEY_AD_TRACKING = "ad_tracking_enabled"
    const val KEY_DEVICE_ID = "device_id"
    const val KEY_ANON_ID = "anonymous_id"

    const val KEY_APP_VERSION = "app_version"
    const val KEY_APP_BUILD = "app_build"
}
