/*
 * Uploads check images: encodes the OcrRequest as JSON, POSTs it through send() to the
 * check-images path under baseUrl, and decodes a 200 body as OcrResponse.
 */
package com.renvilio.sdk.kotlin.common.features.check_images

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.check_images.model.OcrRequest
import com.renvilio.sdk.kotlin.common.features.check_images.model.OcrResponse

internal class CheckImagesApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * baseUrl is joined without a separator, so it needs a trailing slash. Either's covariant left
     * side lets send's ApiFailure return as Failure.
     */
    suspend fun uploadCheckImages(request: OcrRequest): Either<Failure, OcrResponse> =
        send(
            configuration, httpClient, HttpMethod.Post, "${configuration.baseUrl}transactions/check-images",
            json.encodeToString(OcrRequest.serializer(), request)
        ) {
            json.decodeFromString(OcrResponse.serializer(), it.bodyAsText())
        }
}
