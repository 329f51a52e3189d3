package com.renvilio.sdk.kotlin.common.analytics

/**
 * Receives the SDK's analytics events; the host app may hand in its own.
 */
interface IngoAnalytics {
    fun trackEvent(name: String, properties: Map<String, String>?)
}
