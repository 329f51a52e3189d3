/*
 * Posts a voided-check image for a transaction: the VoidImageRequest is encoded to JSON, sent to
 * the void-image path through send, and the reply decoded into a VoidImageResponse.
 */
package com.renvilio.sdk.kotlin.common.features.void_image

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.void_image.model.VoidImageRequest
import com.renvilio.sdk.kotlin.common.features.void_image.model.VoidImageResponse

class VoidImageApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * The image travels as a string inside the JSON body, so the whole encoded image is held in
     * memory while the request is built.
     */
    suspend fun uploadVoidImage(request: VoidImageRequest): Either<Failure, VoidImageResponse> =
        send(
            configuration, httpClient, HttpMethod.Post, "${configuration.baseUrl}transactions/void-image",
            json.encodeToString(VoidImageRequest.serializer(), request)
        ) {
            json.decodeFromString(VoidImageResponse.serializer(), it.bodyAsText())
        }
}
