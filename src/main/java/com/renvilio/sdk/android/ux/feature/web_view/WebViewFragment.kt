/*
 * Requests the page's HTML as soon as the fragment is created and keeps the result in the Compose
 * state html. The screen converts that HTML to plain text and shows it in a scrollable column
 * under a top bar. A load failure goes to handleUnplannedException with a back action, and the
 * failure dialog is drawn inside the same theme. The URL and the title come from the arguments
 * under the companion's keys.
 */
package com.renvilio.sdk.android.ux.feature.web_view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.viewprovider.FailureDialog
import com.renvilio.sdk.android.ux.viewprovider.IngoSdkComposables
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * A policy page (privacy policy, terms and conditions): the HTML at KEY_WEB_VIEW_URL under the
 * title KEY_WEB_VIEW_TITLE. Back returns to the previous screen.
 */
class WebViewFragment : SdkComposeFragment() {

    private val viewModel = GetHtmlContentViewModelImpl()
    /**
     * Starts empty, so the body stays blank until the HTML arrives; a null result also resets it
     * to empty.
     */
    private val html = mutableStateOf("")

    override fun screenName(): String = "WebView"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observe(viewModel.htmlContent) { html.value = it ?: "" }
        observe(viewModel.failure) { failure ->
            handleUnplannedException(failure, "WEB_VIEW", { findNavController().popBackStack() })
        }
        // A missing URL argument is sent as an empty string. The page loads again on every
        // onCreate, including after recreation.
        viewModel.getHtmlContent(arguments?.getString(KEY_WEB_VIEW_URL) ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // The receiver scope supplies TopAppBar, PrimaryText and currentTheme from
                // IngoSdkComposables.
                with(IngoSdkComposables()) {
                    IngoSdkMaterialTheme(ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate) {
                        // The body uses FROM_HTML_MODE_COMPACT to parse the markup, and toString
                        // drops the resulting spans, so links and styling show as plain text.
                        Scaffold(
                            topBar = {
                                TopAppBar(
                                    title = arguments?.getString(KEY_WEB_VIEW_TITLE) ?: "",
                                    navigationOnClick = {
                                        trackNavigationPressed()
                                        findNavController().popBackStack()
                                    },
                                    showActions = false
                                )
                            },
                            containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
                        ) { padding ->
                            PrimaryText(
                                modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
                                text = HtmlCompat.fromHtml(html.value, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
                            )
                        }
                        // Qualified with the fragment because the IngoSdkComposables receiver also
                        // has failure, failureAction and retryAction members.
                        FailureDialog(this@WebViewFragment.failure, this@WebViewFragment.failureAction, this@WebViewFragment.retryAction)
                    }
                }
            }
        }

    /**
     * Argument keys a caller must use when navigating here.
     */
    companion object {
        const val KEY_WEB_VIEW_URL = "KEY_WEB_VIEW_URL"
        const val KEY_WEB_VIEW_TITLE = "KEY_WEB_VIEW_TITLE"
    }
}
