/*
 * Implements PromoCodeRepository by handing the same named arguments straight to PromoCodeApi,
 * with no mapping, so that API must return Either<Failure, PromoCodeResponse> for this override to
 * compile.
 */
package com.renvilio.sdk.kotlin.common.features.validate_promo_code

class PromoCodeRepositoryImpl(private val promoCodeApi: PromoCodeApi) : PromoCodeRepository {

    override suspend fun applyPromoCode(
            transactionReferenceNumber: String,
            promoCode: String,
            accountIdentifier: String
    ) = promoCodeApi.applyPromoCode(transactionReferenceNumber = transactionReferenceNumber, promoCode = promoCode, accountIdentifier = accountIdentifier)
}
