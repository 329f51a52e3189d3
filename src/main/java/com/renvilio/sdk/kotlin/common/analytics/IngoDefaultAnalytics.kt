package com.renvilio.sdk.kotlin.common.analytics

import com.renvilio.sdk.kotlin.ux.ingoLogging

/**
 * Used when the host app hands in no analytics: events go to the SDK log only.
 */
class IngoDefaultAnalytics : IngoAnalytics {
    override fun trackEvent(name: String, properties: Map<String, String>?) {
        ingoLogging.d("$name $properties", "Ingo SDK Analytics")
    }
}
