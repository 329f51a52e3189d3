/*
 * Runs the add-promo-code use case and, on success, posts the entered code paired with the
 * server's response, so an observer gets both together. A failure in the result goes to
 * onUseCaseFailure instead.
 */
package com.renvilio.sdk.android.ux.feature.transaction.confirm_details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.add_promo_code.AddPromoCodeUseCase
import com.renvilio.sdk.kotlin.common.features.add_promo_code.AddPromoCodeUseCaseParameters
import com.renvilio.sdk.kotlin.common.features.add_promo_code.AddPromoCodeViewModel
import com.renvilio.sdk.kotlin.common.features.add_promo_code.model.AddPromoCodeResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Adds a promo code to the transaction; a success is posted with the code that was applied.
 */
internal class AddPromoCodeViewModelImpl(coroutineScopeProvider: CoroutineScope? = null) :
    BaseViewModel(coroutineScopeProvider),
    AddPromoCodeViewModel {

    private val addPromoCodeUseCase = AddPromoCodeUseCase()

    /**
     * The first value of the pair is the promo code from the request parameters and the second is
     * the response. This class only ever posts a pair, never null.
     */
    private val mutablePromoCodeResponse = MutableLiveData<Pair<String, AddPromoCodeResponse>?>()
    val promoCodeResponse: LiveData<Pair<String, AddPromoCodeResponse>?> = mutablePromoCodeResponse

    override fun addPromoCode(params: AddPromoCodeUseCaseParameters) {
        runSingleUseCase {
            // The use case answers through a callback. foldNothing sends the result either to the
            // failure handler or to the success post.
            addPromoCodeUseCase(params) { result ->
                result.foldNothing({ failure -> onUseCaseFailure(failure) }, { response ->
                    onUseCaseSuccess { mutablePromoCodeResponse.postValue(Pair(params.promoCode, response)) }
                })
            }
        }
    }
}
