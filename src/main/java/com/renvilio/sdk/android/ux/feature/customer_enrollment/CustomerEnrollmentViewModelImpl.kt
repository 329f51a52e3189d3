/*
 * Chains two calls in one coroutine started by BaseViewModel: the enrollment, then the customer
 * fetch. Each call goes through valueOrFailure, so a failure or exception is posted to failure and
 * the chain stops.
 */
package com.renvilio.sdk.android.ux.feature.customer_enrollment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.customer.GetCustomerUseCase
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.EnrollCustomerUseCase
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.EnrollCustomerUseCaseParameters

/**
 * Enrolls the customer, then reloads the customer (with its accounts) into IngoUxState.
 */
class CustomerEnrollmentViewModelImpl : BaseViewModel() {

    private val mutableCustomer = MutableLiveData<CustomerResponse>()
    val customer: LiveData<CustomerResponse> = mutableCustomer

    fun enroll(ssn: String, dob: String, mobilePhoneNumber: String) {
        runSingleUseCase {
            // The enrollment's own value is not used. A null result ends the coroutine before the
            // customer is fetched, so customer is posted only when both calls succeed.
            valueOrFailure { EnrollCustomerUseCase().run(EnrollCustomerUseCaseParameters(ssn, dob, mobilePhoneNumber)) }
                ?: return@runSingleUseCase
            val customer = valueOrFailure { GetCustomerUseCase().run(Unit) } ?: return@runSingleUseCase
            onUseCaseSuccess { mutableCustomer.postValue(customer) }
        }
    }
}
