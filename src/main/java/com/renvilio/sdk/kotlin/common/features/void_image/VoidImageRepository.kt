package com.renvilio.sdk.kotlin.common.features.void_image

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.void_image.model.VoidImageResponse

interface VoidImageRepository {
    /**
     * voidCheckImage is a Base64 JPEG of the check with "VOID" written across it.
     */
    suspend fun uploadVoidImage(transactionReferenceNumber: String, voidCheckImage: String): Either<Failure, VoidImageResponse>
}
