package com.renvilio.sdk.kotlin.common.core.logging

// This class handles the logging for the IngoSDK
// The logging can be activated/deactivated using the field "enabled"
internal class IngoLogger {
    // Private properties
    private val platformLogger = PlatformLogger()

    // Internal properties -> If set to true, the SDK will log information on the device ONLY.
    // No log will be logged remotely over the network
    internal var enabled = true

    /**
     * Nothing is logged while enabled is false, so callers need no check of their own.
     */
    fun d(message: String = "", tag: String = "Ingo SDK") {
        if (enabled) {
            platformLogger.logDebug(tag, message)
        }
    }

    fun e(message: String, tag: String = "Ingo SDK", exception: Throwable? = null) {
        if (enabled) {
            // The exception overload is only called with a non-null throwable; otherwise the
            // message-only overload is used.
            if(exception != null){
                platformLogger.logError(tag, message, exception)
            }else{
                platformLogger.logError(tag, message)
            }
        }
    }

}
