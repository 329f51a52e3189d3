/*
 * Uploads the identity document images, the selfie and the customer identifier as one JSON POST to
 * customer/identity-documents under baseUrl. It decodes the reply into an
 * IdentityDocumentsResponse.
 */
package com.renvilio.sdk.kotlin.common.features.identity_documents

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.identity_documents.model.IdentityDocumentsRequest
import com.renvilio.sdk.kotlin.common.features.identity_documents.model.IdentityDocumentsResponse

class IdentityDocumentsApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * Internal, so it can be called only from within this module, for example by
     * IdentityDocumentsRepositoryImpl.
     */
    internal suspend fun uploadIdentityDocuments(request: IdentityDocumentsRequest): Either<Failure, IdentityDocumentsResponse> =
        send(
            configuration, httpClient, HttpMethod.Post, "${configuration.baseUrl}customer/identity-documents",
            json.encodeToString(IdentityDocumentsRequest.serializer(), request)
        ) {
            // The full response text is decoded with json.
            json.decodeFromString(IdentityDocumentsResponse.serializer(), it.bodyAsText())
        }
}
