/*
 * Submits a transaction over HTTP: the request is encoded to JSON, posted to the submit path
 * through send, and the reply body is decoded into a SubmitTransactionResponse.
 */
package com.renvilio.sdk.kotlin.common.features.submit_transaction

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.submit_transaction.model.SubmitTransactionRequest
import com.renvilio.sdk.kotlin.common.features.submit_transaction.model.SubmitTransactionResponse

internal class SubmitTransactionApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * baseUrl is joined to the path with no separator, so it must end in a slash.
     */
    suspend fun submitTransaction(request: SubmitTransactionRequest): Either<Failure, SubmitTransactionResponse> =
        send(
            configuration, httpClient, HttpMethod.Post, "${configuration.baseUrl}transactions/submit",
            json.encodeToString(SubmitTransactionRequest.serializer(), request)
        ) {
            // The whole body is read as text first; a body that is not the response shape makes
            // decodeFromString throw.
            json.decodeFromString(SubmitTransactionResponse.serializer(), it.bodyAsText())
        }
}
