package com.renvilio.sdk.kotlin.common.features.add_promo_code.model

import kotlinx.serialization.Serializable

/**
 * The amounts with the promotion applied, for each funds timing.
 */
@Serializable
data class AddPromoCodeResponse(
    val transactionReferenceNumber: String,
    val inMinutesPromoCodeInfo: PromoCodeInfo,
    val inDaysPromoCodeInfo: PromoCodeInfo,
)

@Serializable
data class PromoCodeInfo(
    val checkAmountInCents: Long,
    val feeAmountInCents: Long,
    val promoAmountInCents: Long,
    val loadAmountInCents: Long,
)
