/*
 * Fulfils the promo code repository by passing each call straight to AddPromoCodeApi, so failures
 * arrive as the ApiFailure values built there.
 */
package com.renvilio.sdk.kotlin.common.features.add_promo_code

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.add_promo_code.model.AddPromoCodeResponse

class AddPromoCodeRepositoryImpl(
    private val promoCodeApi: AddPromoCodeApi
) : AddPromoCodeRepository  {

    /**
     * There is no mapping, caching or retry here, and the arguments keep the API's order.
     */
    override suspend fun addPromoCode(transactionReferenceNumber: String, promoCode: String, accountIdentifier: String): Either<Failure, AddPromoCodeResponse> {
        return promoCodeApi.addPromoCode(transactionReferenceNumber, promoCode, accountIdentifier)
    }
}
