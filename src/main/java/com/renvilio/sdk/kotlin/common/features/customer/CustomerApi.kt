/*
 * Fetches the current customer with a GET to the customer endpoint under baseUrl and decodes the
 * body into a CustomerResponse. No request body is sent.
 */
package com.renvilio.sdk.kotlin.common.features.customer

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse

class CustomerApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    suspend fun getCustomer(): Either<Failure, CustomerResponse> =
        send(configuration, httpClient, HttpMethod.Get, "${configuration.baseUrl}customer") {
            // The whole body is read as text, then decoded with json.
            json.decodeFromString(CustomerResponse.serializer(), it.bodyAsText())
        }
}
