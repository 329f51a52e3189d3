/*
 * Contract for a suspending fetch of one LocationData snapshot, which may return null.
 */
package com.renvilio.sdk.kotlin.common.features.location

interface LocationProvider {
    suspend fun getLocationData(): LocationData?
}
