/*
 * Sets the contract for adding a promo code, which yields either a Failure or the parsed response.
 * AddPromoCodeRepositoryImpl fulfils it.
 */
package com.renvilio.sdk.kotlin.common.features.add_promo_code

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.add_promo_code.model.AddPromoCodeResponse

interface AddPromoCodeRepository {
    suspend fun addPromoCode(transactionReferenceNumber: String, promoCode: String, accountIdentifier: String): Either<Failure, AddPromoCodeResponse>
}
