/*
 * Serializable pairing of a required customer ID with an accounts list that becomes null when the
 * input omits it.
 */
package com.renvilio.sdk.kotlin.common.features.customer_enrollment.model

import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import kotlinx.serialization.Serializable

@Serializable
data class CustomerEnrollmentResponse(
    val customerId: String,
    val accounts: List<Account>? = null
)
