/*
 * Fetches the SDK configuration over HTTP and returns an Either: a decoded ConfigurationResponse
 * on success, or an ApiFailure built from the error body otherwise. Credentials and device data
 * for the request come from the injected configuration, and BaseApi tracking hooks mark the
 * request's start, completion and any failure.
 */
package com.renvilio.sdk.kotlin.common.features.configuration

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import com.renvilio.sdk.kotlin.common.core.http.response.ErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.GenericErrorResponse
import com.renvilio.sdk.kotlin.common.features.configuration.model.ConfigurationResponse
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

import kotlinx.serialization.decodeFromString

internal class ConfigurationApi(
        private val configuration: IngoBaseConfiguration,
        private val httpClient: HttpClient
) : BaseApi() {

    suspend fun getConfiguration(): Either<Failure, ConfigurationResponse> {
        // baseUrl is joined without a separator, so it must end with a slash; for example, a base
        // ending in /api/ gives /api/configuration.
        val url = "${configuration.baseUrl}configuration"
        trackApiRequestStarted(url)
        val httpResponse: HttpResponse = httpClient.get(url) {
            header("Authorization", "Bearer ${configuration.sdkAuthorizationToken}")
            header("IovationBlackBox", configuration.deviceBlackBox)
            header("CustomerId", configuration.customerId)
        }
        trackApiRequestCompleted(url)

        val bodyJson: String = httpResponse.bodyAsText()

        // Only status 200 counts as success, and any other status, even 204, takes the error path.
        // A body that fails to parse throws rather than returning Left.
        return if (httpResponse.status == HttpStatusCode.OK) {
            Either.Right(json.decodeFromString<ConfigurationResponse>(bodyJson))
        } else {
            trackApiRequestFailed(url, httpResponse)
            val errorResponse: ErrorResponse =
                    deserializeErrorResponse(
                            json.decodeFromString<GenericErrorResponse>(bodyJson),
                            bodyJson
                    )
            Either.Left(ApiFailure(ApiErrorThrowable(errorResponse)))
        }
    }
}
