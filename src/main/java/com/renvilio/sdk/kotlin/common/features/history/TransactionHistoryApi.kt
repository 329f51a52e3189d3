/*
 * Loads one page of the customer's transactions with a GET to the transactions endpoint, putting
 * the page number and page size in the query string.
 */
package com.renvilio.sdk.kotlin.common.features.history

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionHistoryResponse

class TransactionHistoryApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * Example: pageNumber 2 and pageSize 20 give baseUrl followed by
     * transactions?pageNumber=2&pageSize=20. The Int values need no URL encoding.
     */
    suspend fun getTransactionHistory(pageNumber: Int, pageSize: Int): Either<Failure, TransactionHistoryResponse> =
        send(
            configuration, httpClient, HttpMethod.Get,
            "${configuration.baseUrl}transactions?pageNumber=$pageNumber&pageSize=$pageSize"
        ) {
            json.decodeFromString(TransactionHistoryResponse.serializer(), it.bodyAsText())
        }
}
