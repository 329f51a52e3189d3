package com.renvilio.sdk.android.ux.feature.legal_documents_pending_acceptance

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocument
import com.renvilio.sdk.kotlin.common.features.customer.GetCustomerUseCase
import com.renvilio.sdk.kotlin.common.features.legal_documents.AcceptLegalDocumentUseCase
import com.renvilio.sdk.kotlin.common.features.legal_documents.DeclineLegalDocumentUseCase

/**
 * Accepts or declines a legal document. The server answers an accept with a typed error when
 * another document or another step is pending; those arrive as failures. After the last one the
 * customer is loaded into IngoUxState.
 */
class LegalDocumentsViewModelImpl : BaseViewModel() {

    private val mutableAcceptedDocumentData = MutableLiveData<LegalDocument>()
    val acceptedDocumentData: LiveData<LegalDocument> = mutableAcceptedDocumentData

    fun accept(document: LegalDocument) {
        runSingleUseCase {
            valueOrFailure { AcceptLegalDocumentUseCase().run(document) } ?: return@runSingleUseCase
            // The customer could not be loaded while documents were pending: load it now, for the
            // account choice that follows.
            valueOrFailure { GetCustomerUseCase().run(Unit) } ?: return@runSingleUseCase
            onUseCaseSuccess { mutableAcceptedDocumentData.postValue(document) }
        }
    }

    fun decline(documentToDecline: LegalDocument) {
        runSingleUseCase { valueOrFailure { DeclineLegalDocumentUseCase().run(documentToDecline) } }
    }
}
