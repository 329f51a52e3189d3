/*
 * Reads one transaction's status with a GET through send and decodes the JSON reply into a
 * TransactionStatusResponse.
 */
package com.renvilio.sdk.kotlin.common.features.transaction_status

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.transaction_status.model.TransactionStatusResponse

class TransactionStatusApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * For reference R1 the path is transactions/R1/status under baseUrl, which must end in a
     * slash; no request body is given.
     */
    suspend fun getTransactionStatus(transactionReferenceNumber: String): Either<Failure, TransactionStatusResponse> =
        send(
            configuration, httpClient, HttpMethod.Get,
            "${configuration.baseUrl}transactions/$transactionReferenceNumber/status"
        ) {
            // Decoding throws if the body is not the response shape.
            json.decodeFromString(TransactionStatusResponse.serializer(), it.bodyAsText())
        }
}
