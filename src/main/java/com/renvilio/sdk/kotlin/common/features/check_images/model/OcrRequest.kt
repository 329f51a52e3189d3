/*
 * Serializable payload that carries the front and back check image strings together with a
 * LocationData geolocation.
 */
package com.renvilio.sdk.kotlin.common.features.check_images.model

import com.renvilio.sdk.kotlin.common.features.location.LocationData
import kotlinx.serialization.Serializable

@Serializable
internal data class OcrRequest(
    val frontCheckImage: String,
    val backCheckImage: String,
    val geoLocation: LocationData
)
