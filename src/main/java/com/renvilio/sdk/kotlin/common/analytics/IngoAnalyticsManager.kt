package com.renvilio.sdk.kotlin.common.analytics

/**
 * The analytics of the process; initializeIngoSdk() registers the one set here.
 */
object IngoAnalyticsManager {
    private var current: IngoAnalytics = IngoDefaultAnalytics()

    val analytics: IngoAnalytics
        get() = current

    fun setAnalytics(analytics: IngoAnalytics) {
        current = analytics
    }
}
