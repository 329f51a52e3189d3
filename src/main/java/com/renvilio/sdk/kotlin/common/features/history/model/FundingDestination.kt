/*
 * Holds one funding destination's account ID, nickname, and the amount, fee and promotion values
 * as whole-number Longs, serializable with kotlinx.serialization.
 */
package com.renvilio.sdk.kotlin.common.features.history.model

import kotlinx.serialization.Serializable

@Serializable
data class FundingDestination(
    val accountId: String,
    val accountNickname: String,
    val amountInCents: Long,
    val feeAmountInCents: Long,
    val promotionAmountInCents: Long
)
