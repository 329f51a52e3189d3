/*
 * Holds the platform, version, details and token that describe one device.
 */
package com.renvilio.sdk.kotlin.common

data class DeviceInfo(
    val platform: String,
    val platformVersion: String,
    val deviceDetails:String,
    val deviceToken: String
)
