/*
 * Posts a promo code for a transaction to the backend and turns the HTTP reply into an Either. The
 * request carries a JSON body plus auth and device headers from the configuration. Start,
 * completion and failure are reported through the BaseApi tracking calls.
 */
package com.renvilio.sdk.kotlin.common.features.add_promo_code

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import com.renvilio.sdk.kotlin.common.core.http.response.GenericErrorResponse
import com.renvilio.sdk.kotlin.common.features.add_promo_code.model.AddPromoCodeResponse
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.model.PromoCodeRequest
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

class AddPromoCodeApi(
    val configuration: IngoBaseConfiguration,
    val client: HttpClient
) : BaseApi() {

    suspend fun addPromoCode(
        transactionReferenceNumber: String,
        promoCode: String,
        accountIdentifier: String
    ): Either<ApiFailure, AddPromoCodeResponse> {
        val request = PromoCodeRequest(transactionReferenceNumber, promoCode, accountIdentifier)

        // The path is appended as is, so baseUrl must already end with a separator for the URL to
        // be well formed.
        val urlStr = configuration.baseUrl + "promotions/add-code"
        trackApiRequestStarted(urlStr)
        val response: HttpResponse = client.post {
            url(urlStr)

            header("Authorization", "Bearer " + configuration.sdkAuthorizationToken)
            header("IovationBlackBox", configuration.deviceBlackBox)
            header("CustomerId", configuration.customerId)

            contentType(ContentType.Application.Json)
            setBody(request)
        }
        // This runs for every response that arrives, error statuses included, so a failed call is
        // tracked as completed and then as failed.
        trackApiRequestCompleted(urlStr)

        val responseBody = response.bodyAsText()
        // Only exactly 200 counts as success, so any other status, even another 2xx code, takes
        // the error branch.
        return if (response.status == HttpStatusCode.OK) {
            Either.Right(json.decodeFromString<AddPromoCodeResponse>(responseBody))
        } else {
            trackApiRequestFailed(urlStr, response)
            // The body is decoded as GenericErrorResponse first, so a body that does not fit that
            // shape makes decodeFromString throw instead of returning Left.
            val errorResponse =
                deserializeErrorResponse(json.decodeFromString<GenericErrorResponse>(responseBody), responseBody)
            Either.Left(ApiFailure(ApiErrorThrowable(errorResponse)))
        }
    }
}
