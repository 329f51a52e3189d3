package com.renvilio.sdk.kotlin.common.features.legal_documents

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocument

private val legalDocumentsRepository: LegalDocumentsRepository
    get() = ingoApplicationState[LegalDocumentsRepository::class] as LegalDocumentsRepository

/**
 * Right when nothing else is pending; otherwise a Left names the next step (the next document,
 * enrollment, verification, an open transaction).
 */
class AcceptLegalDocumentUseCase : UseCase<Unit, LegalDocument>() {
    override suspend fun run(params: LegalDocument): Either<Failure, Unit> =
        legalDocumentsRepository.acceptLegalDocument(params)
}

class DeclineLegalDocumentUseCase : UseCase<Unit, LegalDocument>() {
    override suspend fun run(params: LegalDocument): Either<Failure, Unit> =
        legalDocumentsRepository.declineLegalDocument(params)
}
