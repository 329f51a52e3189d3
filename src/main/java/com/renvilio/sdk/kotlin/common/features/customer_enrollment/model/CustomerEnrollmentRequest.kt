/*
 * Bundles an SSN, birth date, phone number and location into one serializable value.
 */
package com.renvilio.sdk.kotlin.common.features.customer_enrollment.model

import com.renvilio.sdk.kotlin.common.features.location.LocationData
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails unless all four are present.
 */
@Serializable
data class CustomerEnrollmentRequest (
    val ssn: String,
    val dob: String,
    val mobilePhoneNumber: String,
    val geoLocation: LocationData)
