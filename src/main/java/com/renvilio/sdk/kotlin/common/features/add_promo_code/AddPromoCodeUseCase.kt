/*
 * Runs the add-promo-code request for the UseCase base by unpacking AddPromoCodeUseCaseParameters
 * into a repository call.
 */
package com.renvilio.sdk.kotlin.common.features.add_promo_code

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.common.features.add_promo_code.model.AddPromoCodeResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

internal class AddPromoCodeUseCase : UseCase<AddPromoCodeResponse, AddPromoCodeUseCaseParameters>() {

    /**
     * This is resolved from ingoApplicationState on first run, so the repository must be
     * registered before then. A missing or wrongly typed entry makes the cast throw.
     */
    private val promoCodeRepository: AddPromoCodeRepository by lazy {
        ingoApplicationState.get(AddPromoCodeRepository::class) as AddPromoCodeRepository
    }

    override suspend fun run(params: AddPromoCodeUseCaseParameters): Either<Failure, AddPromoCodeResponse> {
        return promoCodeRepository.addPromoCode(params.transactionReferenceNumber, params.promoCode, params.accountIdentifier)
    }

}
