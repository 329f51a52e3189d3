/*
 * Contract for loading the customer, answering with a Failure or a CustomerResponse.
 * CustomerRepositoryImpl delegates it to CustomerApi.
 */
package com.renvilio.sdk.kotlin.common.features.customer

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse

interface CustomerRepository {
    suspend fun getCustomer(): Either<Failure, CustomerResponse>
}
