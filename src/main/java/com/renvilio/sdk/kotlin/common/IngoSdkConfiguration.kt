/*
 * Builds an immutable SDK configuration through a mutable builder. Callers chain setters, each of
 * which returns the same builder through apply, and then call build. Build checks the required
 * values, reads the device blackbox once from the provider and passes everything through the
 * private constructor to IngoBaseConfiguration. Because the constructor is private, Builder.build
 * is the only way to create one.
 */
package com.renvilio.sdk.kotlin.common

import com.renvilio.sdk.kotlin.common.features.blackbox.BlackBoxProvider
import com.renvilio.sdk.kotlin.ux.IngoSdkTheme

/**
 * customerId is the only var property, so it can still change after build; every other value stays
 * fixed.
 */
class IngoSdkConfiguration private constructor(
    override val sdkAuthorizationToken: String,
    override val baseUrl: String,
    override val deviceBlackBox: String,
    override val deviceInfo: DeviceInfo,
    override val loggingEnabled: Boolean,
    override var customerId: String,
    override val theme: IngoSdkTheme,
    override val language: String,
    override val iconTintEnabled: Boolean,
    override val promoCodeEnabled: Boolean
) : IngoBaseConfiguration(sdkAuthorizationToken, baseUrl, deviceBlackBox, deviceInfo, loggingEnabled,
    customerId, theme, language, iconTintEnabled, promoCodeEnabled
) {
    /**
     * language has no default and no chained setter, so it is either passed to this constructor or
     * assigned directly on the builder.
     */
    data class Builder(
        var sdkAuthorizationToken: String = "",
        var baseUrl: String = "",
        var deviceBlackBoxProvider: BlackBoxProvider? = null,
        var deviceInfo: DeviceInfo? = null,
        var loggingEnabled: Boolean = false,
        var customerId: String = "",
        var theme: IngoSdkTheme = IngoSdkTheme(),
        var language: String,
        var iconTintEnabled: Boolean = true,
        var promoCodeEnabled: Boolean = true
    ) {
        /**
         * Gives the same defaults as the primary constructor plus an empty language, so Builder()
         * works even though language lacks a default.
         */
        constructor() : this("", "", null, null, false, "", IngoSdkTheme(), "", true, true)

        /**
         * Sets the Ingo Sdk Authentication Token
         */
        fun sdkAuthorizationToken(sdkAuthorizationToken: String) = apply {
            this.sdkAuthorizationToken = sdkAuthorizationToken
        }

        /**
         * Sets the Ingo Base API URL
         */
        fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }

        /**
         * Sets Device BlackBox Provider that will be used for retrieving the device blackbox
         */
        fun deviceBlackBox(deviceBlackBox: BlackBoxProvider) = apply {
            this.deviceBlackBoxProvider = deviceBlackBox
        }

        /**
         * Sets the loggingEnabled flag
         */
        fun loggingEnabled(enabled: Boolean) = apply {
            this.loggingEnabled = enabled
        }

        /**
         * Sets the Device Info
         */
        fun deviceInfo(deviceInfo: DeviceInfo) = apply {
            this.deviceInfo = deviceInfo
        }

        /**
         * Sets the customer id
         */
        fun customerId(customerId: String) = apply {
            this.customerId = customerId
        }

        /**
         * Sets the Ingo Sdk customer [IngoSdkTheme]
         */
        fun theme(theme: IngoSdkTheme) = apply { this.theme = theme }

        /**
         * Sets the icon tint enabled flag
         */
        fun iconTintEnabled(enabled: Boolean) = apply { this.iconTintEnabled = enabled }

        /**
         * Sets the promo code enabled flag
         */
        fun promoCodeEnabled(enabled: Boolean) = apply { this.promoCodeEnabled = enabled }

        /**
         * Build and return an Ingo sdk configuration to be used in the Ingo Sdk
         */
        fun build(): IngoSdkConfiguration {
            // Checks run in this order and the first failure throws, so a builder missing both
            // token and URL reports only the token. isBlank also rejects whitespace-only values
            // such as " ".
            if(sdkAuthorizationToken.isBlank()) throw RuntimeException("Sdk Authentication Token is Required")
            if(baseUrl.isBlank()) throw RuntimeException("Base URL is Required")
            if(deviceBlackBoxProvider == null) throw RuntimeException("Device Blackbox Provider is required")

            // The blackbox is read here and stored as a plain string, so later changes in the
            // provider never reach the built configuration. The !! cannot fail because null was
            // rejected just above.
            val blackBox = deviceBlackBoxProvider!!.blackBox
            if(blackBox.isBlank()) throw RuntimeException("A valid device blackbox is required")
            // deviceInfo is checked only after the provider has been read, so a missing deviceInfo
            // still causes one blackbox read first.
            if(deviceInfo == null) throw RuntimeException("Device Info Cannot Be Null")
            if(customerId.isBlank()) throw RuntimeException("Customer Id can't be blank")

            // language, theme and the flags are not validated, so an empty language from Builder()
            // passes straight through.
            return IngoSdkConfiguration(sdkAuthorizationToken, baseUrl, blackBox, deviceInfo!!, loggingEnabled, customerId, theme, language, iconTintEnabled, promoCodeEnabled)
        }
    }
}
