/*
 * Serializable customer record that pairs required ID, name and email strings with a list of
 * accounts.
 */
package com.renvilio.sdk.kotlin.common.features.customer.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerResponse(
    val customerId: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val accounts: List<Account>
)
