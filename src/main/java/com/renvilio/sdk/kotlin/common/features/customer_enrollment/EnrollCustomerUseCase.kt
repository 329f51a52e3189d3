/*
 * Use case that unpacks the SSN, date of birth and phone number from its parameters and passes
 * them to the CustomerEnrollmentRepository in ingoApplicationState.
 */
package com.renvilio.sdk.kotlin.common.features.customer_enrollment

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.model.CustomerEnrollmentResponse

/**
 * ssn: 9 digits, dob: MMddyyyy, mobilePhoneNumber: 10 digits.
 */
data class EnrollCustomerUseCaseParameters(val ssn: String, val dob: String, val mobilePhoneNumber: String)

class EnrollCustomerUseCase : UseCase<CustomerEnrollmentResponse, EnrollCustomerUseCaseParameters>() {
    private val customerEnrollmentRepository: CustomerEnrollmentRepository by lazy {
        ingoApplicationState[CustomerEnrollmentRepository::class] as CustomerEnrollmentRepository
    }

    /**
     * The three strings are passed on as given and in the same order, with no check of the formats
     * their class comment states.
     */
    override suspend fun run(params: EnrollCustomerUseCaseParameters): Either<Failure, CustomerEnrollmentResponse> =
        customerEnrollmentRepository.enrollCustomer(params.ssn, params.dob, params.mobilePhoneNumber)
}
