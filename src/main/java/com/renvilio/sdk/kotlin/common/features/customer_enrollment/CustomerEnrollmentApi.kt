/*
 * Posts an enrollment request, encoded with its serializer, to the customer/enrollment endpoint
 * under baseUrl and decodes the reply into a CustomerEnrollmentResponse.
 */
package com.renvilio.sdk.kotlin.common.features.customer_enrollment

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.model.CustomerEnrollmentRequest
import com.renvilio.sdk.kotlin.common.features.customer_enrollment.model.CustomerEnrollmentResponse

class CustomerEnrollmentApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * The request arrives complete, including the location that CustomerEnrollmentRepositoryImpl
     * adds, and it is sent as JSON without changes.
     */
    suspend fun enrollCustomer(request: CustomerEnrollmentRequest): Either<Failure, CustomerEnrollmentResponse> =
        send(
            configuration, httpClient, HttpMethod.Post, "${configuration.baseUrl}customer/enrollment",
            json.encodeToString(CustomerEnrollmentRequest.serializer(), request)
        ) {
            // The full body text is decoded with json.
            json.decodeFromString(CustomerEnrollmentResponse.serializer(), it.bodyAsText())
        }
}
