/*
 * Wraps the reference number and image string in a VoidImageRequest and forwards it to
 * VoidImageApi, returning its result unchanged.
 */
package com.renvilio.sdk.kotlin.common.features.void_image

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.void_image.model.VoidImageRequest
import com.renvilio.sdk.kotlin.common.features.void_image.model.VoidImageResponse

class VoidImageRepositoryImpl(private val api: VoidImageApi) : VoidImageRepository {
    /**
     * Both values are strings, so their order must match VoidImageRequest's constructor.
     */
    override suspend fun uploadVoidImage(transactionReferenceNumber: String, voidCheckImage: String): Either<Failure, VoidImageResponse> =
        api.uploadVoidImage(VoidImageRequest(transactionReferenceNumber, voidCheckImage))
}
