/*
 * Contract for a view model that loads HTML content from a URL.
 */
package com.renvilio.sdk.kotlin.common.features.html_content

interface HtmlContentViewModel {
    fun getHtmlContent(url: String)
}
