/*
 * All three calls run inside one runSingleUseCase block. valueOrFailure yields null when a step
 * fails, and the labelled return then ends the block, so later steps never start. The results of
 * the first two steps are discarded here; only the customer value is kept.
 */
package com.renvilio.sdk.android.ux.feature.sdk_authorization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.configuration.GetConfigurationUseCase
import com.renvilio.sdk.kotlin.common.features.customer.GetCustomerUseCase
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationParameters
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationUseCase
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationViewModel

/**
 * Authorizes the session, then loads the configuration and the customer into IngoUxState. The
 * customer is posted once all three succeeded; the first failure is posted instead.
 */
class SdkAuthorizationViewModelImpl : BaseViewModel(), SdkAuthorizationViewModel {

    /**
     * The authorization use case is kept as a field, while the configuration and customer use
     * cases are built fresh on every call.
     */
    private val sdkAuthorizationUseCase = SdkAuthorizationUseCase()
    private val mutableCustomer = MutableLiveData<CustomerResponse>()
    val customer: LiveData<CustomerResponse> = mutableCustomer

    override fun authorize(params: SdkAuthorizationParameters) {
        runSingleUseCase {
            // return@runSingleUseCase leaves only the lambda. For example, if configuration fails,
            // GetCustomerUseCase never runs and nothing is posted on customer.
            valueOrFailure { sdkAuthorizationUseCase.run(params) } ?: return@runSingleUseCase
            valueOrFailure { GetConfigurationUseCase().run(Unit) } ?: return@runSingleUseCase
            val customer = valueOrFailure { GetCustomerUseCase().run(Unit) } ?: return@runSingleUseCase
            // postValue is used so the value can be set from a background thread; observers
            // receive it on the main thread.
            onUseCaseSuccess { mutableCustomer.postValue(customer) }
        }
    }
}
