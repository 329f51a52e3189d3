/*
 * Declares an entry point that starts adding a promo code and returns nothing.
 */
package com.renvilio.sdk.kotlin.common.features.add_promo_code

public interface AddPromoCodeViewModel {

    fun addPromoCode(
        params: AddPromoCodeUseCaseParameters
    )

}
