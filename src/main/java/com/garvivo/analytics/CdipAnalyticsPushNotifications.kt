/*
 * Turns a received push message into one analytics event. The properties are the message's data
 * entries, then title and body when a notification payload is present, then the given source. Any
 * failure is logged locally and to Embrace instead of being thrown.
 */
package com.garvivo.analytics

import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.Severity
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class CdipAnalyticsPushNotifications(
    private val analytics: CdipAnalytics,
) {
    private val TAG = "CDIP_ANALYTICS"

    fun pushReceived(message: RemoteMessage, source: String) {
        try {
            val data: Map<String, String> = message.data
            val notification = message.notification

            val properties = buildJsonObject {
                // Each data entry becomes a top-level property. The title, body and source put
                // later replace data keys of the same name; for example, a data key "source" is
                // overwritten by the source argument.
                data.forEach { (key, value) ->
                    put(key, value)
                }
                if (notification != null) {
                    // A notification with no title or body gets empty strings for them.
                    put("title", notification.title ?: "")
                    put("body", notification.body ?: "")
                }
                put("source", source)
            }

            analytics.track("Push Notification Received", properties)
        } catch (e: Throwable) {
            // Errors are swallowed after logging, so a tracking failure never propagates to the
            // message handler.
            Log.w(TAG, "Failed to track push notification received", e)
            Embrace.getInstance().logMessage(
                "[$TAG] Failed to track push notification received",
                Severity.WARNING,
                mapOf(
                    "error" to e.toString(),
                    "message" to (e.message ?: ""),
                    "source" to source,
                ),
            )
        }
    }
}
