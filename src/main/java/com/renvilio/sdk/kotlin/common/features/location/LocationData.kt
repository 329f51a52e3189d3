/*
 * Serializable location fix: the coordinates are Double and the timestamp is Long, while altitude,
 * bearing, speed and every accuracy value are held as String.
 */
package com.renvilio.sdk.kotlin.common.features.location

import kotlinx.serialization.Serializable

@Serializable
data class LocationData(
    val latitude: Double,
    val longitude: Double,
    val horizontalAccuracy: String,
    val verticalAccuracy: String,
    val altitude: String,
    val bearing: String,
    val bearingAccuracy: String,
    val speed: String,
    val speedAccuracy: String,
    val timestamp: Long
)
