/*
 * Converts JSON text into React Native bridge maps and arrays for emitting to JavaScript;
 * parseJsonToWritableMap parses the text, and toWritableMap and toWritableArray call each other to
 * copy nested objects and arrays.
 */
package com.garvivo.rningomoney

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Any failure, including text that is not a JSON object, yields a map holding the input under
 * "raw", e.g. "done" becomes {raw: "done"}.
 */
internal fun parseJsonToWritableMap(rawJson: String): WritableMap =
  try {
    val jsonObject = JSONObject(rawJson)
    jsonObject.toWritableMap()
  } catch (_: Exception) {
    Arguments.createMap().apply {
      putString("raw", rawJson)
    }
  }

@Throws(JSONException::class)
internal fun JSONObject.toWritableMap(): WritableMap {
  val map = Arguments.createMap()
  // Numbers outside Int range arrive as Long and are sent as doubles, e.g. 3000000000 becomes
  // 3.0E9; any type not listed is stringified.
  keys().forEach { key ->
    when (val value = get(key)) {
      is JSONObject -> map.putMap(key, value.toWritableMap())
      is JSONArray -> map.putArray(key, value.toWritableArray())
      is Boolean -> map.putBoolean(key, value)
      is Int -> map.putInt(key, value)
      is Long -> map.putDouble(key, value.toDouble())
      is Double -> map.putDouble(key, value)
      is String -> map.putString(key, value)
      // JSONObject.NULL marks an explicit JSON null and becomes a bridge null.
      JSONObject.NULL -> map.putNull(key)
      else -> map.putString(key, value.toString())
    }
  }
  return map
}

@Throws(JSONException::class)
internal fun JSONArray.toWritableArray(): WritableArray {
  val array = Arguments.createArray()
  for (index in 0 until length()) {
    when (val value = get(index)) {
      is JSONObject -> array.pushMap(value.toWritableMap())
      is JSONArray -> array.pushArray(value.toWritableArray())
      is Boolean -> array.pushBoolean(value)
      is Int -> array.pushInt(value)
      is Long -> array.pushDouble(value.toDouble())
      is Double -> array.pushDouble(value)
      is String -> array.pushString(value)
      JSONObject.NULL -> array.pushNull()
      else -> array.pushString(value.toString())
    }
  }
  return array
}
