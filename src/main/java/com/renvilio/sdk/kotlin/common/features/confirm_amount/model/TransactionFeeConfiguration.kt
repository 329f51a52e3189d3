package com.renvilio.sdk.kotlin.common.features.confirm_amount.model

import kotlinx.serialization.Serializable

/**
 * The fee and the money that arrives for one funds timing, with the texts that describe it.
 */
@Serializable
data class TransactionFeeConfiguration(
    val feeAmountInCents: Long,
    val formattedFeeAmount: String,
    val formattedFeeTitle: String,
    val totalAmountMinusFeesInCents: Long,
    val fundsTimingTitle: String,
    val fundsTimingDescription: String,
    val fundsTimingDisclaimers: List<String>,
    val formattedExpectedFundDate: String,
)
