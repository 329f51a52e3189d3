/*
 * Reads the widget's auth token from a JSON string kept in shared preferences named "group." plus
 * the package name. It returns null when the entry is absent, holds the text "undefined", fails to
 * parse, or has an empty token, and hasWidgetToken only checks for that null. Network.buildRequest
 * needs this token and builds no request without it.
 */
package com.garvivo.widget

import android.content.Context
import org.json.JSONObject

object WidgetUtils {
    private const val WIDGET_TOKEN_DATA = "widgetTokenData"
    private const val WIDGET_TOKEN = "widgetToken"
    private const val APP_GROUP_PREFIX = "group."

    fun getWidgetToken(context: Context): String? {
        return try {
            val packageName = context.packageName
            val groupName = APP_GROUP_PREFIX + packageName

            val sharedPreferences = context
                .applicationContext
                .getSharedPreferences(groupName, Context.MODE_PRIVATE)

            val widgetTokenData = sharedPreferences.getString(WIDGET_TOKEN_DATA, null)

            // The literal "undefined" is treated the same as a missing entry.
            if (widgetTokenData == null || widgetTokenData == "undefined") {
                return null
            }

            val json = JSONObject(widgetTokenData)
            // optString returns "" when the key is missing, so a missing key and an empty token
            // both give null.
            val token = json.optString(WIDGET_TOKEN)

            if (token.isEmpty()) {
                null
            } else {
                token
            }
        } catch (e: Exception) {
            null
        }
    }

    fun hasWidgetToken(context: Context): Boolean {
        return getWidgetToken(context) != null
    }
}
