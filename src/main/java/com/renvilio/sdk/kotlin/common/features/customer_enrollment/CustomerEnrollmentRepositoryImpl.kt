/*
 * Adds the device's location to the enrollment fields and hands the request to
 * CustomerEnrollmentApi. The API and the LocationProvider come through the constructor, not from
 * ingoApplicationState.
 */
package com.renvilio.sdk.kotlin.common.features.customer_enrollment

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.model.CustomerEnrollmentRequest
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.model.CustomerEnrollmentResponse
import com.renvilio.sdk.kotlin.common.features.location.LocationDataException
import com.renvilio.sdk.kotlin.common.features.location.LocationProvider

class CustomerEnrollmentRepositoryImpl(
    private val api: CustomerEnrollmentApi,
    private val locationProvider: LocationProvider
) : CustomerEnrollmentRepository {
    /**
     * The enrollment carries the device's location; without one nothing is sent.
     */
    override suspend fun enrollCustomer(ssn: String, dob: String, mobilePhoneNumber: String): Either<Failure, CustomerEnrollmentResponse> {
        // A null result becomes a Left that holds LocationDataException in an anonymous
        // FeatureFailure subclass. This is built the same way as the check-upload failure.
        val location = locationProvider.getLocationData()
            ?: return Either.Left(object : Failure.FeatureFailure(LocationDataException()) {})
        return api.enrollCustomer(CustomerEnrollmentRequest(ssn, dob, mobilePhoneNumber, location))
    }
}
