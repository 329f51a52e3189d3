/*
 * Runs the HTML-content use case for a URL and posts the returned markup to htmlContent. A failure
 * in the result goes to onUseCaseFailure instead.
 */
package com.renvilio.sdk.android.ux.feature.web_view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvilio.sdk.android.common.core.platform.BaseViewModel
import com.renvilio.sdk.kotlin.common.features.html_content.GetHtmlContentUseCase
import com.renvilio.sdk.kotlin.common.features.html_content.HtmlContentViewModel

/**
 * Loads the HTML of a legal document or policy page.
 */
class GetHtmlContentViewModelImpl : BaseViewModel(), HtmlContentViewModel {

    private val getHtmlContentUseCase = GetHtmlContentUseCase()
    private val mutableHtmlContent = MutableLiveData<String?>()
    val htmlContent: LiveData<String?> = mutableHtmlContent

    override fun getHtmlContent(url: String) {
        runSingleUseCase {
            // The use case answers through a callback; success posts the string exactly as the use
            // case returned it.
            getHtmlContentUseCase(url) { result ->
                result.foldNothing({ onUseCaseFailure(it) }, { onUseCaseSuccess { mutableHtmlContent.postValue(it) } })
            }
        }
    }
}
