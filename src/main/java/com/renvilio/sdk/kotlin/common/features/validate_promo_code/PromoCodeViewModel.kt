/*
 * Declares a single entry point that is neither suspending nor returning a value and takes the
 * use-case parameters.
 */
package com.renvilio.sdk.kotlin.common.features.validate_promo_code

interface PromoCodeViewModel {
    fun applyPromoCode(params: ApplyPromoCodeUseCaseParameters)
}
