/*
 * Shows a legal document that is waiting for acceptance as a Compose screen whose content comes
 * entirely from MutableState holders the caller passes in. The caller writes the document, HTML
 * body, progress flag, status message and failure states, and View reads their values, so each
 * change recomposes the parts that use it. Accept, Decline and the close icon only forward to the
 * supplied callbacks, and the screen changes none of the states itself. While progress shows, both
 * buttons are disabled and an overlay covers the content, and a non-null failure raises an alert
 * wired to retryAction and failureAction.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.LegalDocument
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * A legal document pending acceptance: its title and text, Accept and Decline, and a progress
 * overlay with the status message while the document loads or is accepted.
 */
class AcceptLegalDocumentsViewProvider(
    private val onNavigationPressed: () -> Unit,
    private val document: MutableState<LegalDocument?>,
    private val progressShowing: MutableState<Boolean>,
    private val htmlContentString: MutableState<String>,
    private val apiStatusMessage: MutableState<String>,
    private val onAcceptDocumentPressed: () -> Unit,
    private val onDeclineDocumentPressed: () -> Unit,
    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>,
) : IngoSdkComposables() {

    /**
     * Reading each state's value inside this function subscribes the screen to it, so the caller
     * updates the view just by assigning new values.
     */
    @Composable
    fun View() {
        // The cast fails if the application state lookup yields null or something other than an
        // AppCompatDelegate, so that entry must be set before this screen is composed.
        IngoSdkMaterialTheme(ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate) {
            // The theme's backgroundColor goes through android.graphics.Color.parseColor, which
            // throws IllegalArgumentException on a string it cannot parse.
            Scaffold(
                topBar = {
                    TopAppBar(
                        navigationOnClick = onNavigationPressed,
                        navigationIcon = R.drawable.ic_baseline_close_24,
                        showActions = false
                    )
                },
                containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
            ) { padding ->
                Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                    // Inside the Box, children are drawn in the order they are declared, so the
                    // progress overlay declared after this Column is drawn over it.
                    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                        // The title is empty while no document has been set.
                        PrimaryText(text = document.value?.title ?: "", style = ingoTypography.headlineSmall)
                        Spacer(modifier = Modifier.height(16.dp))
                        // weight(1f) gives the body all the height left after the title, buttons
                        // and disclaimer, so those stay visible and long text scrolls inside this
                        // area. fromHtml followed by toString keeps only the plain text and drops
                        // formatting spans such as links and bold.
                        PrimaryText(
                            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
                            text = HtmlCompat.fromHtml(htmlContentString.value, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // Both buttons are disabled while the progress flag is true, so a press
                        // cannot fire again while the overlay is up.
                        MajorButton(
                            text = stringResource(R.string.ingo_accept),
                            onClick = onAcceptDocumentPressed,
                            enabled = !progressShowing.value
                        )
                        TertiaryButton(
                            text = stringResource(R.string.ingo_decline),
                            onClick = onDeclineDocumentPressed,
                            enabled = !progressShowing.value,
                            fullWidth = true
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        LegalDisclaimer()
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                    // The empty clickable with a null indication takes every tap on the overlay
                    // without a ripple, so controls underneath cannot be reached while it is
                    // visible.
                    AnimatedVisibility(visible = progressShowing.value) {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(android.graphics.Color.parseColor(currentTheme().backgroundColor)))
                                .clickable(remember { MutableInteractionSource() }, null) { },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The text under the spinner follows apiStatusMessage, so the caller
                            // can change it, for example between loading and accepting, without
                            // hiding the overlay.
                            IngoCircularProgressIndicator()
                            Spacer(modifier = Modifier.height(16.dp))
                            PrimaryText(text = apiStatusMessage.value, textAlign = TextAlign.Center)
                        }
                    }
                    // The dialog stays up for as long as failure is non-null and clears only when
                    // the caller resets it. A missing title or text falls back to the default
                    // strings, and dismissing without a failureAction does nothing.
                    failure.value?.let {
                        IngoAlertDialog(
                            title = it.errorTitle ?: stringResource(R.string.ingo_default_error_title),
                            text = it.errorString ?: stringResource(R.string.ingo_default_error_text),
                            confirmButtonText = stringResource(R.string.ingo_retry),
                            onConfirmClick = retryAction.value,
                            dismissButtonText = stringResource(R.string.ingo_dismiss),
                            dismissOnClick = failureAction.value ?: {}
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the screen with a sample document, no progress, empty body text and no failure, with
 * every callback a no-op.
 */
@Composable
fun AcceptLegalDocumentsViewProviderPreview() {
    // Every state is wrapped in remember so it survives recomposition. The error states start as
    // null and the texts as empty strings.
    AcceptLegalDocumentsViewProvider(onAcceptDocumentPressed = { /* no-op */ },
            document = remember {
                mutableStateOf(LegalDocument(
                        documentId = "id", url = "http://google.com", type = "TERMS_AND_CONDITIONS", title = "Terms and Conditions"))
            }, progressShowing = remember { mutableStateOf(false) },
            htmlContentString = remember { mutableStateOf("") },
            apiStatusMessage = remember { mutableStateOf("") },
            onDeclineDocumentPressed = { /* no-op */ },
            onNavigationPressed = { /* no-op */ },
            failure = remember { mutableStateOf(null) },
            failureAction = remember { mutableStateOf(null) },
            retryAction = remember { mutableStateOf(null) }).View()
}
