package com.renvilio.sdk.kotlin.common.features.location

/**
 * The device's location could not be read (no permission, or no fix yet).
 */
class LocationDataException : Exception("Location data is unavailable")
