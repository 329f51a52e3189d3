/*
 * Sends an authenticated GET to a URL. It returns the body text as Right on status 200, and
 * otherwise returns an ApiFailure built from the decoded error body. Each request is reported to
 * the BaseApi tracking hooks when it starts and when it completes, and failed requests are
 * reported again.
 */
package com.renvilio.sdk.kotlin.common.features.html_content

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import com.renvilio.sdk.kotlin.common.core.http.response.GenericErrorResponse
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

internal class HtmlContentApi(
    val configuration: IngoBaseConfiguration,
    val client: HttpClient,
) : BaseApi() {
    suspend fun getHtmlContent(url: String): Either<ApiFailure, String> {
        trackApiRequestStarted(url)

        // Configuration values are read on each call, so a token or customer id changed later
        // applies to the next request.
        val request = HttpRequestBuilder().apply {
            url(url)
            header("Authorization", "Bearer ${configuration.sdkAuthorizationToken}")
            header("IovationBlackBox", configuration.deviceBlackBox)
            header("CustomerId", configuration.customerId)
            contentType(ContentType.Application.Json)
            method = HttpMethod.Get
        }
        val statement = HttpStatement(request, client)
        // There is no try/catch here, so a network exception propagates to the caller instead of
        // becoming a Left.
        val response: HttpResponse = statement.execute()
        // Completion is tracked whatever the status, so a failed call reports both completed and
        // failed.
        trackApiRequestCompleted(url)
        val payload = response.bodyAsText()

        // Only exactly 200 counts as success; a 204 or 201, for example, goes to the error branch.
        return when (response.status) {
            HttpStatusCode.OK -> Either.Right(payload)
            else -> {
                trackApiRequestFailed(url, response)
                // The body must be JSON matching GenericErrorResponse; a body that doesn't decode,
                // such as an HTML error page, makes this call throw instead of returning Left.
                val errorResponse = json.decodeFromString<GenericErrorResponse>(payload)
                val error =
                    ApiErrorThrowable(deserializeErrorResponse(errorResponse, payload))
                Either.Left(ApiFailure(error))
            }
        }
    }
}
