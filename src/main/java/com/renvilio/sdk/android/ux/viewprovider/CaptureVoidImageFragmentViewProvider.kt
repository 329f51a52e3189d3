/*
 * Builds the transaction-detail screen in Compose from state and callbacks that the owning
 * fragment passes in; beyond that it only decides what to show. The check image and the
 * voided-check bitmap are MutableState, so the screen recomposes when the fragment fills them.
 * progressShowing disables the void picture and the button while it is true. The void section and
 * the confirm button appear only when voidRequired is true, and the button stays disabled until a
 * void image exists. Failures show through the shared FailureDialog at the end.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * A transaction's detail: its title and lines, the check image, and, when the check must be
 * voided, the voided check's picture and Submit.
 */
internal class CaptureVoidImageFragmentViewProvider(
    private val progressShowing: MutableState<Boolean>,
    private val navigationClicked: () -> Unit,
    private val voidImageClicked: () -> Unit,
    private val submitClicked: () -> Unit,
    private val title: String,
    private val lines: List<String>,
    private val checkImageBytes: MutableState<ByteArray?>,
    private val voidImageData: MutableState<ImageBitmap?>,
    private val voidRequired: Boolean,
    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>,
) : IngoSdkComposables() {

    @Composable
    fun View() {
        // The light or dark scheme follows the AppCompatDelegate stored in the shared application
        // state; the cast fails if none is registered there.
        IngoSdkMaterialTheme(delegate = ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate) {
            Scaffold(
                topBar = { TopAppBar(title = stringResource(R.string.ingo_transaction_details), navigationOnClick = navigationClicked, showActions = false) },
                containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
            ) { padding ->
                Column(modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState())) {
                    // Horizontal padding applies to the title, lines and images, but not to the
                    // button and legal text below.
                    Column(modifier = Modifier.padding(horizontal = 16.dp).weight(1f)) {
                        PrimaryText(text = title, style = ingoTypography.headlineSmall)
                        // Each line becomes its own secondary text, in list order.
                        lines.forEach { SecondaryText(text = it) }
                        Spacer(modifier = Modifier.height(16.dp))
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            TransactionDetailsCheckImageView(checkImageBytes)
                        }
                        if (voidRequired) {
                            // The disclaimer comes from the current configuration. If the state or
                            // the configuration is missing, only the disclaimer text is skipped;
                            // the void picture still shows.
                            Spacer(modifier = Modifier.height(16.dp))
                            (ingoApplicationState[IngoUxState::class] as? IngoUxState)?.configurationResponse()?.voidDisclaimer?.let { disclaimer ->
                                PrimaryText(text = disclaimer.title, style = ingoTypography.titleSmall)
                                disclaimer.disclaimers.forEach { SecondaryText(text = it) }
                            }
                            Spacer(modifier = Modifier.height(16.dp))
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                DocumentImageView(
                                    text = stringResource(R.string.ingo_void_check_caption),
                                    bitmap = voidImageData,
                                    onClick = voidImageClicked,
                                    enabled = !progressShowing.value
                                )
                            }
                        }
                    }
                    // For example, with voidRequired true and no void image, the button is
                    // disabled. Once the image is set and progress is false, it is enabled. During
                    // a submit, progress is true, so it is disabled and shows loading.
                    if (voidRequired) {
                        MajorButton(
                            text = stringResource(R.string.ingo_confirm),
                            onClick = submitClicked,
                            enabled = voidImageData.value != null && !progressShowing.value,
                            loading = progressShowing.value
                        )
                    }
                    // The legal text and its spacing show whether or not the void section does.
                    Spacer(modifier = Modifier.height(16.dp))
                    LegalDisclaimer()
                    Spacer(modifier = Modifier.height(16.dp))
                }
                // Placed last in the Scaffold content, so the dialog composes above the column.
                FailureDialog(failure, failureAction, retryAction)
            }
        }
    }
}
