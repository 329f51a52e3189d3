/*
 * Checks a promo code for a transaction: the three arguments are packed into a PromoCodeRequest,
 * posted as JSON through send, and the reply is decoded into a PromoCodeResponse.
 */
package com.renvilio.sdk.kotlin.common.features.validate_promo_code

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.http.BaseApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.model.PromoCodeRequest
import com.renvilio.sdk.kotlin.common.features.validate_promo_code.model.PromoCodeResponse

class PromoCodeApi(
    private val configuration: IngoBaseConfiguration,
    private val httpClient: HttpClient
) : BaseApi() {
    /**
     * Unlike the other APIs this one builds its own request model; the positional arguments must
     * keep the order of PromoCodeRequest's constructor.
     */
    suspend fun applyPromoCode(
        transactionReferenceNumber: String,
        promoCode: String,
        accountIdentifier: String
    ): Either<Failure, PromoCodeResponse> =
        send(
            configuration, httpClient, HttpMethod.Post, "${configuration.baseUrl}promotions/validate-code",
            json.encodeToString(PromoCodeRequest.serializer(), PromoCodeRequest(transactionReferenceNumber, promoCode, accountIdentifier))
        ) {
            // Decoding throws if the reply is not the response shape.
            json.decodeFromString(PromoCodeResponse.serializer(), it.bodyAsText())
        }
}
