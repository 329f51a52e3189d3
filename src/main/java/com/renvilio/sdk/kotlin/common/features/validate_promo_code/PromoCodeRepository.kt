/*
 * Defines how a promo code is applied: a suspending call that takes a transaction reference, a
 * code and an account, and returns either a Failure or a PromoCodeResponse.
 */
package com.renvilio.sdk.kotlin.common.features.validate_promo_code

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.model.PromoCodeResponse

interface PromoCodeRepository {
    suspend fun applyPromoCode(
            transactionReferenceNumber: String,
            promoCode: String,
            accountIdentifier: String
    ): Either<Failure, PromoCodeResponse>
}
