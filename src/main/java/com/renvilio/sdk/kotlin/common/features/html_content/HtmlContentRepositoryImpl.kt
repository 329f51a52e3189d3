/*
 * Passes each request straight to HtmlContentApi without caching or mapping, so callers receive
 * its results and exceptions unchanged.
 */
package com.renvilio.sdk.kotlin.common.features.html_content

import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.functional.Either

internal class HtmlContentRepositoryImpl(
    private val htmlContentApi: HtmlContentApi,
) : HtmlContentRepository {
    override suspend fun getHtmlContent(url: String): Either<ApiFailure, String> {
        return htmlContentApi.getHtmlContent(url)
    }
}
