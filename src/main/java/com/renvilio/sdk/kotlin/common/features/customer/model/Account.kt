package com.renvilio.sdk.kotlin.common.features.customer.model

import kotlinx.serialization.Serializable

/**
 * An account the customer can fund; accountIssuer ("visa", "mastercard", "amex", "discover")
 * picks its icon.
 */
@Serializable
data class Account(
    val accountId: String,
    val accountNickname: String,
    val accountIssuer: String,
    val accountSpecificProperties: AccountSpecificProperties? = null
)
