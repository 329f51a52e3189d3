/*
 * Posts a LegalDocumentAcceptDeclineRequest as JSON to legal-documents/accept or
 * legal-documents/decline under baseUrl. It returns Unit on success, since the reply body is never
 * read.
 */
package com.renvilio.sdk.kotlin.common.features.legal_documents

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.legal_documents.model.LegalDocumentAcceptDeclineRequest

/**
 * Accepting and declining are two endpoints; the body names the document.
 */
class LegalDocumentsApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    suspend fun acceptLegalDocument(request: LegalDocumentAcceptDeclineRequest): Either<Failure, Unit> =
        post("accept", request)

    suspend fun declineLegalDocument(request: LegalDocumentAcceptDeclineRequest): Either<Failure, Unit> =
        post("decline", request)

    /**
     * action becomes the last path segment, so "accept" yields baseUrl plus
     * legal-documents/accept. The empty lambda ignores the response and leaves the Right value as
     * Unit.
     */
    private suspend fun post(action: String, request: LegalDocumentAcceptDeclineRequest) =
        send(
            configuration, httpClient, HttpMethod.Post, "${configuration.baseUrl}legal-documents/$action",
            json.encodeToString(LegalDocumentAcceptDeclineRequest.serializer(), request)
        ) {}
}
