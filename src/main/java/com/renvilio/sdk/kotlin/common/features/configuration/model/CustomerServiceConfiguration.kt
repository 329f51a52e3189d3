/*
 * Bundles the chat, email and phone support settings into one serializable value; all three are
 * required.
 */
package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerServiceConfiguration(
    val chatSupport: ChatConfiguration,
    val emailSupport: EmailConfiguration,
    val phoneSupport: PhoneConfiguration,
)
