/*
 * Uploads identity documents and exposes the response as observable LiveData. Each upload runs
 * inside the base view model's use-case runner. Failures go to the shared failure handler, and
 * successes post the response to observers.
 */
package com.renvilio.sdk.android.ux.feature.manual_verification

import androidx.lifecycle.MutableLiveData

import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.identity_documents.IdentityDocumentsViewModel
import com.renvilio.sdk.kotlin.common.features.identity_documents.UploadIdentityDocumentsUseCase
import com.renvilio.sdk.kotlin.common.features.identity_documents.UploadIdentityDocumentsUseCaseParameters
import com.renvilio.sdk.kotlin.common.features.identity_documents.model.IdentityDocumentsResponse

import kotlinx.coroutines.CoroutineScope

internal class IdentityDocumentsViewModelImpl(coroutineScopeProvider: CoroutineScope? = null) :
    BaseViewModel(coroutineScopeProvider),
    IdentityDocumentsViewModel {

    private val uploadIdentityDocumentsUseCase = UploadIdentityDocumentsUseCase()
    /**
     * Holds no value until the first successful upload, because failures never write to it.
     */
    val identityDocumentResponseData = MutableLiveData<IdentityDocumentsResponse>()

    override fun uploadIdentityDocuments(identityDocuments: UploadIdentityDocumentsUseCaseParameters) {
        runSingleUseCase {
            uploadIdentityDocumentsUseCase(identityDocuments) { result ->
                result.foldNothing({ failure -> onUseCaseFailure(failure) }, { response ->
                    onUseCaseSuccess {
                        // postValue can be called from any thread and delivers on the main thread.
                        // If several posts arrive before dispatch, observers see only the last
                        // one.
                        identityDocumentResponseData.postValue(response)
                    }
                })
            }
        }
    }
}
