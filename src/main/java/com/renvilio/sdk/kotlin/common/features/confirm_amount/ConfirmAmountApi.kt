/*
 * Posts a check amount with its transaction reference to the transactions/confirm-amount endpoint
 * through send and decodes the body into a ConfirmAmountResponse.
 */
package com.renvilio.sdk.kotlin.common.features.confirm_amount

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountRequest
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse

class ConfirmAmountApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * The arguments are placed in ConfirmAmountRequest's order, reference first and amount second.
     * The URL is a plain concatenation, so baseUrl must end with a slash.
     */
    suspend fun confirmAmount(amount: Long, transactionReferenceNumber: String): Either<Failure, ConfirmAmountResponse> =
        send(
            configuration, httpClient, HttpMethod.Post, "${configuration.baseUrl}transactions/confirm-amount",
            json.encodeToString(ConfirmAmountRequest.serializer(), ConfirmAmountRequest(transactionReferenceNumber, amount))
        ) {
            // The whole body is read as text, then decoded with json.
            json.decodeFromString(ConfirmAmountResponse.serializer(), it.bodyAsText())
        }
}
