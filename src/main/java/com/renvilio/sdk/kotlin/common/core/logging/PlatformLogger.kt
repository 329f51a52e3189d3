/*
 * Sends debug and error lines to Android's logcat under the given tag, with an optional throwable
 * on errors.
 */
package com.renvilio.sdk.kotlin.common.core.logging

import android.util.Log

/**
 * Writes IngoLogger's lines to logcat.
 */
internal class PlatformLogger {
    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }

    /**
     * Log.e with a throwable also writes its stack trace.
     */
    fun logError(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
}
