package com.renvilio.sdk.android.ux.feature.sdk_authorization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.configuration.ConfigurationRepository
import com.renvilio.sdk.kotlin.common.features.configuration.model.ConfigurationResponse
import com.renvilio.sdk.kotlin.common.features.customer.CustomerRepository
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationParameters
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationUseCase
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.SdkAuthorizationViewModel
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Authorizes the session, then loads the configuration and the customer into IngoUxState. The
 * customer is posted once all three succeeded; the first failure is posted instead.
 */
class SdkAuthorizationViewModelImpl : BaseViewModel(), SdkAuthorizationViewModel {

    private val sdkAuthorizationUseCase = SdkAuthorizationUseCase()
    private val mutableCustomer = MutableLiveData<CustomerResponse>()
    val customer: LiveData<CustomerResponse> = mutableCustomer

    override fun authorize(params: SdkAuthorizationParameters) {
        runSingleUseCase {
            val state = ingoApplicationState[IngoUxState::class] as IngoUxState
            valueOrFailure { sdkAuthorizationUseCase.run(params) } ?: return@runSingleUseCase
            val configuration = valueOrFailure {
                (ingoApplicationState[ConfigurationRepository::class] as ConfigurationRepository).getConfiguration()
            } ?: return@runSingleUseCase
            state.sessionMap[ConfigurationResponse::class] = configuration
            val customer = valueOrFailure {
                (ingoApplicationState[CustomerRepository::class] as CustomerRepository).getCustomer()
            } ?: return@runSingleUseCase
            state.sessionMap[CustomerResponse::class] = customer
            onUseCaseSuccess { mutableCustomer.postValue(customer) }
        }
    }
}
