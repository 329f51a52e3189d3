/*
 * Common set of SDK settings. Being sealed, its subclasses form a closed set, and customerId is
 * the one property that stays writable after creation.
 */
package com.renvilio.sdk.kotlin.common

import com.renvilio.sdk.kotlin.ux.IngoSdkTheme

sealed class IngoBaseConfiguration(
    open val sdkAuthorizationToken: String,
    open val baseUrl: String,
    open val deviceBlackBox: String,
    open val deviceInfo: DeviceInfo,
    open val loggingEnabled: Boolean,
    open var customerId: String,
    open val theme: IngoSdkTheme,
    open val language: String,
    open val iconTintEnabled: Boolean,
    open val promoCodeEnabled: Boolean,
)
