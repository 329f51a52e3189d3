/*
 * Recursively converts React Native bridge containers into kotlinx.serialization JSON.
 * toJsonObject and toJsonArray call each other for nested maps and arrays. Both apply the same
 * type mapping, so any depth of nesting is handled. The bridge reports every number as a double,
 * and both functions write whole values as Long and all other values as Double.
 */
package com.garvivo.JSBridge

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Converts a [ReadableMap] received from React Native into a JsonObject.
 * Supports nested maps and arrays.
 */
fun ReadableMap.toJsonObject(): JsonObject = buildJsonObject {
    val iterator = keySetIterator()
    while (iterator.hasNextKey()) {
        // Keys are added in the order the iterator yields them, and the map can hold no duplicate
        // keys.
        val key = iterator.nextKey()
        when (getType(key)) {
            ReadableType.Null -> put(key, JsonNull)
            ReadableType.Boolean -> put(key, getBoolean(key))
            ReadableType.Number -> {
                val d = getDouble(key)
                // Example: 3.0 % 1.0 is 0.0, so it is written as 3, while 2.5 stays 2.5. NaN and
                // infinities give NaN here, so they stay doubles.
                if (d % 1.0 == 0.0) put(key, d.toLong()) else put(key, d)
            }
            ReadableType.String -> put(key, getString(key))
            // A nested map or array that comes back null is written as JsonNull, so the key is
            // kept.
            ReadableType.Map -> put(key, getMap(key)?.toJsonObject() ?: JsonNull)
            ReadableType.Array -> put(key, getArray(key)?.toJsonArray() ?: JsonNull)
        }
    }
}

/**
 * Converts a [ReadableArray] received from React Native into a JsonArray.
 */
fun ReadableArray.toJsonArray(): JsonArray = buildJsonArray {
    // Elements keep their index order. An empty array yields an empty JsonArray.
    for (i in 0 until size()) {
        when (getType(i)) {
            ReadableType.Null -> add(JsonNull)
            ReadableType.Boolean -> add(getBoolean(i))
            ReadableType.Number -> {
                val d = getDouble(i)
                // This is the same whole-number rule as in toJsonObject, applied to array
                // elements.
                if (d % 1.0 == 0.0) add(d.toLong()) else add(d)
            }
            ReadableType.String -> add(getString(i))
            ReadableType.Map -> add(getMap(i)?.toJsonObject() ?: JsonNull)
            ReadableType.Array -> add(getArray(i)?.toJsonArray() ?: JsonNull)
        }
    }
}
