/*
 * Use case that passes the two Base64 check images from its parameters to the
 * CheckImagesRepository in ingoApplicationState and returns that repository's Either unchanged.
 */
package com.renvilio.sdk.kotlin.common.features.check_images

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.features.check_images.model.OcrResponse

/**
 * Base64 JPEGs of both sides of the check.
 */
data class UploadCheckImagesUseCaseParameters(val frontCheckImage: String, val backCheckImage: String)

internal class UploadCheckImagesUseCase : UseCase<OcrResponse, UploadCheckImagesUseCaseParameters>() {
    /**
     * Resolved lazily on the first run, so the repository must be registered in
     * ingoApplicationState by then, or the cast throws.
     */
    private val checkImagesRepository: CheckImagesRepository by lazy {
        ingoApplicationState[CheckImagesRepository::class] as CheckImagesRepository
    }

    override suspend fun run(params: UploadCheckImagesUseCaseParameters): Either<Failure, OcrResponse> =
        checkImagesRepository.uploadCheckImages(params.frontCheckImage, params.backCheckImage)
}
