package com.renvilio.sdk.kotlin.common.features.confirm_amount.model

import kotlinx.serialization.Serializable

/**
 * The confirmed check amount with the fees of each funds timing.
 */
@Serializable
data class ConfirmAmountResponse(
    val transactionReferenceNumber: String,
    val checkAmountInCents: Long,
    val inMinutesFees: TransactionFeeConfiguration,
    val inDaysFees: TransactionFeeConfiguration,
)
