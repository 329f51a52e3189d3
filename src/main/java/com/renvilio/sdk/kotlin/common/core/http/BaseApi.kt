/*
 * Base for the SDK's API classes. send() issues one request with the auth, blackbox and customer
 * headers, and tracks its start, completion and failure. It returns Right with the read value on
 * status 200, or Left with an ApiFailure. Error bodies are decoded twice: once as
 * GenericErrorResponse to learn errorCode, then with the serializer that errorSerializers maps to
 * that code. Tracking always logs, and reaches analytics only when the application state holds an
 * IngoAnalytics.
 */
package com.renvilio.sdk.kotlin.common.core.http

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import com.renvilio.sdk.kotlin.common.analytics.defaultProperties
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.response.AmbiguousApiVersionResponse
import com.renvilio.sdk.kotlin.common.core.http.response.CustomerEnrollmentNotCompleteResponse
import com.renvilio.sdk.kotlin.common.core.http.response.DeviceVerificationFailureErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.ErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.GenericErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationFailureResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationInProgressErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationRequiredResponse
import com.renvilio.sdk.kotlin.common.core.http.response.ImagePersistenceFailureResponse
import com.renvilio.sdk.kotlin.common.core.http.response.ImageValidationFailureResponse
import com.renvilio.sdk.kotlin.common.core.http.response.InternalServerErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.InvalidPromoCodeResponse
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocumentsPendingAcceptanceResponse
import com.renvilio.sdk.kotlin.common.core.http.response.LoadAmountLessThanMinimumErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.SessionTimeoutResponse
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionDeclinedErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionInProgressResponse
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionInReviewResponse
import com.renvilio.sdk.kotlin.common.core.http.response.TransactionLoadFailureErrorResponse
import com.renvilio.sdk.kotlin.common.core.http.response.UnauthorizedResponse
import com.renvilio.sdk.kotlin.common.core.http.response.UnsupportedApiVersionResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageInReviewResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageRequiredResponse
import com.renvilio.sdk.kotlin.common.core.http.response.VoidImageSoftDeclinedResponse
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.ingoLogging
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import com.renvilio.sdk.kotlin.ux.json as sharedJson

/**
 * What every API shares: the json, the request tracking and the reading of error bodies.
 */
abstract class BaseApi {
    /**
     * Every subclass shares the one Json, so its settings apply alike to request encoding and
     * error decoding.
     */
    protected val json: Json
        get() = sharedJson

    protected fun trackApiRequestStarted(url: String) = track("ApiRequestStarted", url, null)

    protected fun trackApiRequestCompleted(url: String) = track("ApiRequestCompleted", url, null)

    /**
     * The status goes out as its number in text, e.g. "404".
     */
    protected fun trackApiRequestFailed(url: String, response: HttpResponse) =
        track("ApiRequestFailed", url, response.status.value.toString())

    /**
     * Each event carries defaultProperties(), so the platform and the customer once configured,
     * plus Url and StatusCode when one is known.
     */
    private fun track(name: String, url: String, statusCode: String?) {
        // With no status code, orEmpty leaves just a trailing space.
        ingoLogging.d("$name $url ${statusCode.orEmpty()}")
        (ingoApplicationState[IngoAnalytics::class] as? IngoAnalytics)?.trackEvent(
            name,
            defaultProperties().apply {
                put("Url", url)
                statusCode?.let { put("StatusCode", it) }
            }
        )
    }

    /**
     * Decodes body again as the error type that its errorCode names; a code with no type of its
     * own stays the generic error.
     */
    protected fun deserializeErrorResponse(genericErrorResponse: GenericErrorResponse, body: String): ErrorResponse =
        errorSerializers[genericErrorResponse.errorCode]?.let { json.decodeFromString(it, body) }
            ?: genericErrorResponse

    /**
     * One request with the SDK's headers, and jsonBody (already encoded) as its JSON body. Status
     * 200 gives what read() makes of the response; any other status the decoded error body.
     */
    protected suspend fun <T> send(
        configuration: IngoBaseConfiguration,
        client: HttpClient,
        method: HttpMethod,
        url: String,
        jsonBody: String? = null,
        read: suspend (HttpResponse) -> T,
    ): Either<ApiFailure, T> {
        // If client.request throws, for example with no network, neither completed nor failed is
        // tracked and the exception leaves send().
        trackApiRequestStarted(url)
        val response = client.request(url) {
            this.method = method
            // The token, blackbox and customer id are read from configuration on each call, so a
            // changed value applies from the next request.
            header("Authorization", "Bearer ${configuration.sdkAuthorizationToken}")
            header("IovationBlackBox", configuration.deviceBlackBox)
            header("CustomerId", configuration.customerId)
            // A content type and body are set only when jsonBody is given; calls without one send
            // no body.
            if (jsonBody != null) {
                contentType(ContentType.Application.Json)
                setBody(jsonBody)
            }
        }
        // Completed means a response arrived, whatever its status.
        trackApiRequestCompleted(url)
        // Only exactly 200 counts as success; 201 or 204 take the error path and must carry an
        // error body.
        if (response.status == HttpStatusCode.OK) {
            // Exceptions from read are not caught here.
            return Either.Right(read(response))
        }
        // A failing request is tracked as both completed and failed, in that order.
        trackApiRequestFailed(url, response)
        val body = response.bodyAsText()
        // A body that is not JSON in the generic shape makes decodeFromString throw instead of
        // returning Left.
        val errorResponse = deserializeErrorResponse(json.decodeFromString<GenericErrorResponse>(body), body)
        return Either.Left(ApiFailure(ApiErrorThrowable(errorResponse)))
    }

    private companion object {
        /**
         * Keyed by errorCode. A code missing from this map stays a GenericErrorResponse, so a new
         * error type takes effect only once it is listed here.
         */
        val errorSerializers: Map<String, KSerializer<out ErrorResponse>> = mapOf(
            ErrorResponse.INTERNAL_SERVER_ERROR to InternalServerErrorResponse.serializer(),
            ErrorResponse.INVALID_PROMO_CODE to InvalidPromoCodeResponse.serializer(),
            ErrorResponse.UNAUTHORIZED to UnauthorizedResponse.serializer(),
            ErrorResponse.ENROLLMENT_NOT_COMPLETE to CustomerEnrollmentNotCompleteResponse.serializer(),
            ErrorResponse.MANUAL_VERIFICATION_REQUIRED to IdentityVerificationRequiredResponse.serializer(),
            ErrorResponse.MANUAL_VERIFICATION_IN_PROGRESS to IdentityVerificationInProgressErrorResponse.serializer(),
            ErrorResponse.IDENTITY_VERIFICATION_FAILURE to IdentityVerificationFailureResponse.serializer(),
            ErrorResponse.LEGAL_DOCUMENTS_PENDING_ACCEPTANCE to LegalDocumentsPendingAcceptanceResponse.serializer(),
            ErrorResponse.TRANSACTION_IN_PROGRESS to TransactionInProgressResponse.serializer(),
            ErrorResponse.TRANSACTION_IN_REVIEW to TransactionInReviewResponse.serializer(),
            ErrorResponse.TRANSACTION_VOIDED_CHECK_REQUIRED to VoidImageRequiredResponse.serializer(),
            ErrorResponse.TRANSACTION_VOIDED_CHECK_SOFT_DECLINED to VoidImageSoftDeclinedResponse.serializer(),
            ErrorResponse.TRANSACTION_VOIDED_CHECK_IN_REVIEW to VoidImageInReviewResponse.serializer(),
            ErrorResponse.DEVICE_VERIFICATION_FAILURE to DeviceVerificationFailureErrorResponse.serializer(),
            ErrorResponse.TRANSACTION_CHECK_DECLINED to TransactionDeclinedErrorResponse.serializer(),
            ErrorResponse.LOAD_AMOUNT_LESS_THAN_MINIMUM to LoadAmountLessThanMinimumErrorResponse.serializer(),
            ErrorResponse.TRANSACTION_LOAD_FAILURE to TransactionLoadFailureErrorResponse.serializer(),
            ErrorResponse.SESSION_TIMEOUT to SessionTimeoutResponse.serializer(),
            ErrorResponse.AMBIGUOUS_API_VERSION to AmbiguousApiVersionResponse.serializer(),
            ErrorResponse.UNSUPPORTED_API_VERSION to UnsupportedApiVersionResponse.serializer(),
            ErrorResponse.IMAGE_VALIDATION_FAILURE to ImageValidationFailureResponse.serializer(),
            ErrorResponse.IMAGE_PERSISTENCE_FAILURE to ImagePersistenceFailureResponse.serializer(),
        )
    }
}
