package com.renvilio.sdk.android.ux.feature.customer_enrollment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.customer.CustomerRepository
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.CustomerEnrollmentRepository
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Enrolls the customer, then reloads the customer (with its accounts) into IngoUxState.
 */
class CustomerEnrollmentViewModelImpl : BaseViewModel() {

    private val mutableCustomer = MutableLiveData<CustomerResponse>()
    val customer: LiveData<CustomerResponse> = mutableCustomer

    fun enroll(ssn: String, dob: String, mobilePhoneNumber: String) {
        runSingleUseCase {
            valueOrFailure {
                (ingoApplicationState[CustomerEnrollmentRepository::class] as CustomerEnrollmentRepository)
                    .enrollCustomer(ssn, dob, mobilePhoneNumber)
            } ?: return@runSingleUseCase
            val customer = valueOrFailure {
                (ingoApplicationState[CustomerRepository::class] as CustomerRepository).getCustomer()
            } ?: return@runSingleUseCase
            (ingoApplicationState[IngoUxState::class] as IngoUxState).sessionMap[CustomerResponse::class] = customer
            onUseCaseSuccess { mutableCustomer.postValue(customer) }
        }
    }
}
