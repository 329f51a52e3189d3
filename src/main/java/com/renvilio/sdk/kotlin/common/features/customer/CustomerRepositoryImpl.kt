/*
 * Implements CustomerRepository by delegating straight to the CustomerApi taken from
 * ingoApplicationState, adding nothing of its own.
 */
package com.renvilio.sdk.kotlin.common.features.customer

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

class CustomerRepositoryImpl : CustomerRepository {
    /**
     * Looked up on first use, so CustomerApi must be registered by then.
     */
    private val customerApi: CustomerApi by lazy { ingoApplicationState[CustomerApi::class] as CustomerApi }

    /**
     * The API's Either is returned unchanged, so every Failure comes from CustomerApi.
     */
    override suspend fun getCustomer(): Either<Failure, CustomerResponse> = customerApi.getCustomer()
}
