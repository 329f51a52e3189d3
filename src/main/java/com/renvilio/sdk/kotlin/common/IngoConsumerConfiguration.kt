/*
 * Builds a consumer configuration through a chained Builder. Each setter stores one value and
 * returns the Builder, so calls can be chained. build checks the base URL, the black box provider
 * and the device info, reads the provider's black box string once, and passes everything to the
 * private constructor. Since that constructor is private, build is the only way to create an
 * instance, so every instance has passed those checks.
 */
package com.renvilio.sdk.kotlin.common

import com.renvilio.sdk.kotlin.common.features.blackbox.BlackBoxProvider
import com.renvilio.sdk.kotlin.ux.IngoSdkTheme

/**
 * Each property overrides the base one, so customerId can still be reassigned on a built
 * configuration.
 */
class IngoConsumerConfiguration private constructor(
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
) : IngoBaseConfiguration(
    sdkAuthorizationToken,
    baseUrl,
    deviceBlackBox,
    deviceInfo,
    loggingEnabled,
    customerId,
    theme,
    language,
    iconTintEnabled,
    promoCodeEnabled,
) {
    /**
     * As a data class, the Builder can be copied or compared by its field values. iconTintEnabled
     * and promoCodeEnabled default to true, and the rest default to empty, false or null.
     */
    data class Builder(
        var sdkAuthorizationToken: String = "",
        var baseUrl: String = "",
        var deviceBlackBoxProvider: BlackBoxProvider? = null,
        var deviceInfo: DeviceInfo? = null,
        var loggingEnabled: Boolean = false,
        var customerId: String = "",
        var theme: IngoSdkTheme = IngoSdkTheme(),
        var language: String = "",
        var iconTintEnabled: Boolean = true,
        var promoCodeEnabled: Boolean = true,
    ) {
        fun sdkAuthorizationToken(sdkAuthorizationToken: String) =
            apply { this.sdkAuthorizationToken = sdkAuthorizationToken }

        fun baseUrl(baseUrl: String) =
            apply { this.baseUrl = baseUrl }


        fun deviceBlackBox(deviceBlackBox: BlackBoxProvider) =
            apply { this.deviceBlackBoxProvider = deviceBlackBox }

        fun loggingEnabled(enabled:Boolean) =
            apply{ this.loggingEnabled = enabled }
        fun deviceInfo(deviceInfo: DeviceInfo) =
            apply { this.deviceInfo = deviceInfo }

        fun customerId(customerId: String) =
            apply { this.customerId = customerId }

        // It's not necessary to call this method in Kotlin
        // You can simply pass a Theme object to theme var directly
        // This function is just included for Java users
        fun theme(theme: IngoSdkTheme) =
            apply { this.theme = theme }

        fun iconTintEnabled(enabled: Boolean) =
            apply { this.iconTintEnabled = enabled }

        fun promoCodeEnabled(enabled: Boolean) =
            apply { this.promoCodeEnabled = enabled }

        /**
         * Throws RuntimeException at the first failing check. The token, customerId and language
         * are not checked, so their empty defaults pass through.
         */
        fun build(): IngoConsumerConfiguration {
            if (this.baseUrl.isBlank()) throw RuntimeException("Base URL is Required")
            if (this.deviceBlackBoxProvider == null) throw RuntimeException("Device Blackbox Provider is required")
            // The provider's blackBox is read once here, and the resulting String is what gets
            // stored. A blank value such as " " throws.
            val deviceBlackBox = this.deviceBlackBoxProvider!!.blackBox.apply {
                if (this.isBlank()) throw RuntimeException("A valid device blackbox is required")
            }
            if (this.deviceInfo == null) throw RuntimeException("Device Info Cannot Be Null")

            return IngoConsumerConfiguration(
                this.sdkAuthorizationToken,
                this.baseUrl,
                deviceBlackBox,
                this.deviceInfo!!,
                this.loggingEnabled,
                this.customerId,
                this.theme,
                this.language,
                this.iconTintEnabled,
                this.promoCodeEnabled
            )
        }
    }
}
