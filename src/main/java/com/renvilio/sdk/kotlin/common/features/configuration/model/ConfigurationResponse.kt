/*
 * Models the configuration payload as one immutable value decoded by kotlinx.serialization,
 * grouping disclaimers, limits, fees, support and error messaging.
 */
package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

/**
 * No property is nullable or has a default, so decoding throws whenever any of these keys is
 * missing.
 */
@Serializable
data class ConfigurationResponse(
    val legalDisclaimer: String,
    val checkAmountLimits: CheckAmountLimits,
    val feesConfiguration: FeesConfigurations,
    val customerServiceConfiguration: CustomerServiceConfiguration,
    val exitMessagingByModule: List<ModuleExitMessage>,
    val defaultExitErrorMessaging: ErrorMessage,
    val defaultNetworkErrorMessaging: ErrorMessage,
    val voidDisclaimer: VoidDisclaimer,
    val mitekLicenseKey: String
)
