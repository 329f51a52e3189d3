/*
 * Bundles the three strings that AddPromoCodeUseCase passes to the repository.
 */
package com.renvilio.sdk.kotlin.common.features.add_promo_code

data class AddPromoCodeUseCaseParameters(
    val transactionReferenceNumber: String,
    val promoCode: String,
    val accountIdentifier: String
)
