/*
 * Contract for enrolling a customer from an SSN, a date of birth and a mobile number, answering
 * with a Failure or a CustomerEnrollmentResponse.
 */
package com.renvilio.sdk.kotlin.common.features.customer_enrollment

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.model.CustomerEnrollmentResponse

interface CustomerEnrollmentRepository {
    suspend fun enrollCustomer(ssn: String, dob: String, mobilePhoneNumber: String): Either<Failure, CustomerEnrollmentResponse>
}
