package com.renvilio.sdk.kotlin.common.features.check_images

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.check_images.model.OcrResponse

internal interface CheckImagesRepository {
    /**
     * Both images are Base64 JPEGs; the response names the new transaction and the amount read
     * from the check, if any.
     */
    suspend fun uploadCheckImages(frontCheckImage: String, backCheckImage: String): Either<Failure, OcrResponse>
}
