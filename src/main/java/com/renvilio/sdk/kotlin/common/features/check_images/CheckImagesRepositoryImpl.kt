/*
 * Sends both check images with the device's location to the check-images API and refuses to upload
 * when no location is available. The API and the location provider are looked up in
 * ingoApplicationState on first use, so both must be registered before the first upload.
 */
package com.renvilio.sdk.kotlin.common.features.check_images

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.check_images.model.OcrRequest
import com.renvilio.sdk.kotlin.common.features.check_images.model.OcrResponse
import com.renvilio.sdk.kotlin.common.features.location.LocationDataException
import com.renvilio.sdk.kotlin.common.features.location.LocationProvider
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

internal class CheckImagesRepositoryImpl : CheckImagesRepository {
    private val checkImagesApi: CheckImagesApi by lazy { ingoApplicationState[CheckImagesApi::class] as CheckImagesApi }
    private val locationProvider: LocationProvider by lazy {
        ingoApplicationState[LocationProvider::class] as LocationProvider
    }

    override suspend fun uploadCheckImages(frontCheckImage: String, backCheckImage: String): Either<Failure, OcrResponse> {
        // A null location ends the call here with a Left wrapping LocationDataException, so no
        // request is made.
        val location = locationProvider.getLocationData()
            ?: return Either.Left(object : Failure.FeatureFailure(LocationDataException()) {})
        return checkImagesApi.uploadCheckImages(OcrRequest(frontCheckImage, backCheckImage, location))
    }
}
