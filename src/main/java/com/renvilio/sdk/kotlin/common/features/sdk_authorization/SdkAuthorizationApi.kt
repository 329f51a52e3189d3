/*
 * Sends the SDK authorization request to the configured backend and turns the HTTP outcome into an
 * Either. The JSON body and the bearer, black-box and customer headers all come from the shared
 * configuration; only the SDK version and the partner app name and version come from the caller.
 * Tracking hooks from the base class wrap the call, and a failed status is tracked again before
 * the error body is decoded.
 */
package com.renvilio.sdk.kotlin.common.features.sdk_authorization

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import com.renvilio.sdk.kotlin.common.core.http.response.ErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.GenericErrorResponse
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.model.DeviceInfo
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.model.PartnerAppInfo
import com.renvilio.sdk.kotlin.common.features.sdk_authorization.model.SdkAuthorizationRequest
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

class SdkAuthorizationApi(
    val configuration: IngoBaseConfiguration,
    val client: HttpClient
) : BaseApi() {

    suspend fun authorize(ingoSdkVersion: String, partnerAppName: String, partnerAppVersion: String): Either<ApiFailure, Any> {
        // The base URL is joined without a separator, so it needs a trailing slash: a base of
        // ".../api/" gives ".../api/authorize".
        val url = "${configuration.baseUrl}authorize"
        val request = SdkAuthorizationRequest(
            configuration.sdkAuthorizationToken,
            configuration.customerId,
            configuration.deviceBlackBox,
            ingoSdkVersion,
            DeviceInfo(
                configuration.deviceInfo.deviceDetails,
                configuration.deviceInfo.platform,
                configuration.deviceInfo.platformVersion
            ),
            PartnerAppInfo(
                partnerAppVersion,
                partnerAppName
            )
        )

        trackApiRequestStarted(url)
        val response: HttpResponse = client.post(url) {
            header("Authorization", "Bearer ${configuration.sdkAuthorizationToken}")

            header("IovationBlackBox", configuration.deviceBlackBox)
            header("CustomerId", configuration.customerId)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        // This is tracked for every response, including error statuses; if the post itself throws,
        // neither this nor the failure hook runs.
        trackApiRequestCompleted(url)

        // Only 200, 201, 202 and 204 count as success, and their body is ignored. Any other
        // status, even 206, goes to the error branch.
        return when (response.status) {
            HttpStatusCode.OK,
            HttpStatusCode.Created,
            HttpStatusCode.Accepted,
            HttpStatusCode.NoContent -> Either.Right(Any())
            else -> {
                trackApiRequestFailed(url, response)
                // The body is read once and passed both decoded and raw. A body that is not valid
                // JSON makes decodeFromString throw rather than return Left.
                val body = response.bodyAsText()
                val errorResponse: ErrorResponse =
                    deserializeErrorResponse(json.decodeFromString<GenericErrorResponse>(body), body)
                Either.Left(ApiFailure(ApiErrorThrowable(errorResponse)))
            }
        }
    }
}
