/*
 * Carries one customer's enrollment data, including a nested Address, as a serializable HTTP
 * response model.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

/**
 * Under default Json settings, no property has a default, so each one, nullable or not, must be
 * present when decoding.
 */
@Serializable
data class CustomerEnrollmentInformation(
    val customerId: String,
    val firstName: String,
    val middleInitial: String?,
    val lastName: String,
    val email: String,
    val ssn: String,
    val dob: String,
    val mobilePhoneNumber: String,
    val alternatePhoneNumber: String?,
    val address: Address
)
