/*
 * Abstraction for fetching HTML content by URL, yielding the body text or an ApiFailure.
 */
package com.renvilio.sdk.kotlin.common.features.html_content

import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.functional.Either

internal interface HtmlContentRepository {
    suspend fun getHtmlContent(url: String): Either<ApiFailure, String>
}
