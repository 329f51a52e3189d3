package com.renvilio.sdk.kotlin.common.features.sdk_authorization.model

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys.
 */
@Serializable
data class SdkAuthorizationRequest(
    val sdkAuthorizationToken: String,
    val customerId: String,
    val deviceBlackBox: String,
    val ingoSdkVersion: String,
    val deviceInfo: DeviceInfo,
    val partnerAppInfo: PartnerAppInfo
)
