package com.renvilio.sdk.android.ux.feature.transaction.capture_check_images

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.check_images.CheckImagesRepository
import com.renvilio.sdk.kotlin.common.features.check_images.model.OcrResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlinx.coroutines.CoroutineScope

/**
 * Uploads both sides of the check with the device location; the response names the new
 * transaction and the amount read from the check, if any.
 */
internal class CheckImagesViewModelImpl(coroutineScopeProvider: CoroutineScope? = null) : BaseViewModel(coroutineScopeProvider) {

    private val repository: CheckImagesRepository by lazy {
        ingoApplicationState[CheckImagesRepository::class] as CheckImagesRepository
    }

    private val mutableOcrResponse = MutableLiveData<OcrResponse?>()
    val ocrResponse: LiveData<OcrResponse?> = mutableOcrResponse

    fun uploadCheckImages(front: String, back: String) {
        runSingleUseCase {
            val response = valueOrFailure { repository.uploadCheckImages(front, back) } ?: return@runSingleUseCase
            onUseCaseSuccess { mutableOcrResponse.postValue(response) }
        }
    }
}
