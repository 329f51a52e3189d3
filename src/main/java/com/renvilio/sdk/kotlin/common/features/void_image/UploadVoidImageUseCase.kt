/*
 * Uploads the voided-check image for a transaction: the parameters object is split into the two
 * values that the VoidImageRepository from ingoApplicationState takes.
 */
package com.renvilio.sdk.kotlin.common.features.void_image

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.features.void_image.model.VoidImageResponse

data class UploadVoidImageUseCaseParameters(val transactionReferenceNumber: String, val voidCheckImage: String)

class UploadVoidImageUseCase : UseCase<VoidImageResponse, UploadVoidImageUseCaseParameters>() {
    /**
     * Fetched once, on the first run; the value under this key must then be a VoidImageRepository
     * or the cast throws.
     */
    private val voidImageRepository: VoidImageRepository by lazy {
        ingoApplicationState[VoidImageRepository::class] as VoidImageRepository
    }

    override suspend fun run(params: UploadVoidImageUseCaseParameters): Either<Failure, VoidImageResponse> =
        voidImageRepository.uploadVoidImage(params.transactionReferenceNumber, params.voidCheckImage)
}
