/*
 * Use case that fetches HTML content for a URL by passing it to the repository registered in the
 * shared application state.
 */
package com.renvilio.sdk.kotlin.common.features.html_content

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

internal class GetHtmlContentUseCase : UseCase<String, String>() {
    /**
     * Looked up on the first run, so the repository must be registered by then; the cast throws
     * unless the stored entry is an HtmlContentRepository.
     */
    private val htmlContentRepository: HtmlContentRepository by lazy {
        ingoApplicationState[HtmlContentRepository::class] as HtmlContentRepository
    }

    override suspend fun run(params: String): Either<Failure, String> {
        return htmlContentRepository.getHtmlContent(params)
    }
}
