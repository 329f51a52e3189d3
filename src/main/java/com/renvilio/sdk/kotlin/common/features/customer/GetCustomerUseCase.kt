package com.renvilio.sdk.kotlin.common.features.customer

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse
import com.renvilio.sdk.kotlin.ux.IngoUxState

/**
 * Loads the customer and keeps it in IngoUxState, where account selection reads the accounts. A
 * Left may name what stands in the customer's way (documents, enrollment, verification).
 */
class GetCustomerUseCase : UseCase<CustomerResponse, Unit>() {
    private val customerRepository: CustomerRepository by lazy {
        ingoApplicationState[CustomerRepository::class] as CustomerRepository
    }

    override suspend fun run(params: Unit): Either<Failure, CustomerResponse> =
        customerRepository.getCustomer().also { result ->
            result.foldNothing({}, { (ingoApplicationState[IngoUxState::class] as IngoUxState).sessionMap[CustomerResponse::class] = it })
        }
}
