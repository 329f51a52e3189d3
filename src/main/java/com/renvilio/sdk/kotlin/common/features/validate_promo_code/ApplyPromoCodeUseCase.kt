/*
 * Applies a promo code by passing the three parameters, unchanged and by name, to a
 * PromoCodeRepository looked up in shared application state.
 */
package com.renvilio.sdk.kotlin.common.features.validate_promo_code

import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.model.PromoCodeResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

class ApplyPromoCodeUseCase : UseCase<PromoCodeResponse, ApplyPromoCodeUseCaseParameters>() {

    /**
     * The lookup happens on first use, so the repository must be registered before run is first
     * called, and the cast throws if the lookup yields anything else.
     */
    private val promoCodeRepository by lazy {
        ingoApplicationState.get(PromoCodeRepository::class) as PromoCodeRepository
    }

    /**
     * The repository's Either is returned as is, so a Failure passes straight through.
     */
    override suspend fun run(params: ApplyPromoCodeUseCaseParameters) = promoCodeRepository.applyPromoCode(
            transactionReferenceNumber = params.transactionReferenceNumber,
            promoCode = params.promoCode,
            accountIdentifier = params.accountIdentifier
    )
}
