/*
 * Downloads the check image of one transaction with a GET through send, returning the raw response
 * bytes.
 */
package com.renvilio.sdk.kotlin.common.features.transaction_image

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

class TransactionImageApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * The JPEG bytes of the front of the transaction's check.
     */
    suspend fun getTransactionImage(transactionReferenceNumber: String): Either<Failure, ByteArray> =
        send(
            configuration, httpClient, HttpMethod.Get,
            "${configuration.baseUrl}transactions/$transactionReferenceNumber/check-image"
        ) {
            // The whole body is read into memory as raw bytes with no JSON decoding; the reference
            // number is the path segment right after transactions/.
            it.body<ByteArray>()
        }
}
