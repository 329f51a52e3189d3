package com.renvilio.sdk.kotlin.common.features.sdk_authorization

/**
 * Who is asking: the SDK's version and the partner app's name and version.
 */
data class SdkAuthorizationParameters(
    val ingoSdkVersion: String,
    val partnerAppName: String,
    val partnerAppVersion: String
)
