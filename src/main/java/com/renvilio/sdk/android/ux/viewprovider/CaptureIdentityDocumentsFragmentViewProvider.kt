/*
 * Builds the identity capture screen: a themed scaffold with a close/more top bar, three tiles for
 * the document front, back and selfie, a progress bar and a Next button. All state lives in
 * MutableState objects passed in by the caller, who sets the three image states, progressShowing
 * and the dialog flags. The view only reads these states, except that dialog buttons clear their
 * own flag before invoking the matching callback. While progressShowing is true, the top bar is
 * removed, the tiles and Next are disabled, and an opaque uploading overlay covers the form.
 * Failure, failureAction and retryAction are handed to FailureDialog.
 */
package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.theme.ingoTypography
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.ImageBitmap
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlin.math.floor

/**
 * Every click parameter is a plain callback, and this class does no capture, permission or upload
 * work itself. The three failure-related states override members of IngoSdkComposables.
 */
class CaptureIdentityDocumentsFragmentViewProvider(
    private val progressShowing: MutableState<Boolean>,
    private val navigationBackClicked: () -> Unit,
    private val moreClicked: () -> Unit,
    private val frontImageClicked: () -> Unit,
    private val backImageClicked: () -> Unit,
    private val selfieImageClicked: () -> Unit,
    private val nextClicked: () -> Unit,
    private val frontImageData: MutableState<ImageBitmap?> = mutableStateOf(null),
    private val backImageData: MutableState<ImageBitmap?> = mutableStateOf(null),
    private val selfieImageData: MutableState<ImageBitmap?> = mutableStateOf(null),

    private val showCameraRationaleDialog: MutableState<Boolean> = mutableStateOf(false),
    private val requestCameraPermission: () -> Unit = {},
    private val showCameraDeniedDialog: MutableState<Boolean> = mutableStateOf(false),

    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>,
    private val openAppSettings: () -> Unit = {},

) : IngoSdkComposables() {

    // Counts how many of the three images are set and maps that count to the bar's fraction.
    private fun getProgressValue(): Float {
        var progress = 0
        frontImageData.value?.run {
            progress++
        }
        backImageData.value?.run {
            progress++
        }
        selfieImageData.value?.run {
            progress++
        }
        // With nothing captured, the bar still shows a sliver (0.1). Otherwise 1, 2 or 3 images
        // give about 0.333, 0.667 and 1.0.
        return if (progress == 0) {
            0.1f
        } else {
            0.33333333333f * progress
        }
    }

    // Appends a fixed suffix to the number: 12.0 gives "12% of face value" and 12.5 gives "12.5%
    // of face value".
    @Composable
    private fun formatPercentDescription(percent: Double): String {
        val builder = StringBuilder()
        // whole numbers are shown without a fractional part
        if (floor(percent) == percent) {
            builder.append(percent.toInt())
        } else {
            builder.append(percent)
        }
        return builder.append("% of face value").toString()
    }

    @Composable
    fun View() {
        // Remembers the same front-image state object that the back and selfie tiles read straight
        // from their fields. Reading its value inside ViewContent makes that content recompose
        // when the front image changes.
        val frontImage = remember { frontImageData }

        // The theme needs an AppCompatDelegate stored in ingoApplicationState. The cast fails at
        // runtime if the stored value is absent or of another type.
        IngoSdkMaterialTheme(
            ingoApplicationState.get(AppCompatDelegate::class) as AppCompatDelegate
        ) {

            // While progressShowing is true, the slot is left empty, so close and more cannot be
            // reached during an upload.
            Scaffold(topBar = {

                when (progressShowing.value) {
                    true -> {
                        // empty
                    }
                    false -> {
                        TopAppBar(
                            navigationOnClick = navigationBackClicked,
                            navigationIcon = R.drawable.ic_baseline_close_24,
                            containerColor = ComposeColor(
                                Color.parseColor(currentTheme().backgroundColor)
                            ),
                            actions = moreClicked
                        )

                    }
                }
            }, containerColor = ComposeColor(
                Color.parseColor(
                    currentTheme().backgroundColor
                )
            ), content = {

                ViewContent(frontImage, it)

            })
        }
    }

    /**
     * The three capture tiles with the progress bar, Next (all three present), the progress overlay,
     * the camera permission dialogs and the failure dialog.
     */
    @Composable
    private fun ViewContent(frontImage: MutableState<ImageBitmap?>, padding: PaddingValues) {
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                PrimaryText(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    text = stringResource(R.string.ingo_capture_identity_header),
                    style = ingoTypography.headlineSmall
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Recomputed on every recomposition from the current image states, so setting any
                // image state updates the bar.
                LinearProgressIndicator(progress = getProgressValue())
                Spacer(modifier = Modifier.height(16.dp))
                // The front tile uses the remembered state, while back and selfie read the fields
                // directly. Each tile is disabled while the upload overlay is up.
                listOf(
                    Triple(R.string.ingo_identity_front_caption, frontImage, frontImageClicked),
                    Triple(R.string.ingo_identity_back_caption, backImageData, backImageClicked),
                    Triple(R.string.ingo_selfie_caption, selfieImageData, selfieImageClicked)
                ).forEach { (caption, image, clicked) ->
                    Box(modifier = Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                        DocumentImageView(text = stringResource(caption), bitmap = image, onClick = clicked, enabled = !progressShowing.value)
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Next is enabled only when all three images are present and no upload is in
                // progress.
                MajorButton(
                    text = stringResource(R.string.ingo_next),
                    onClick = nextClicked,
                    enabled = frontImage.value != null && backImageData.value != null && selfieImageData.value != null && !progressShowing.value
                )
                Spacer(modifier = Modifier.height(16.dp))
                LegalDisclaimer()
                Spacer(modifier = Modifier.height(16.dp))
            }
            // Drawn after the scrolling column inside the same Box, so it sits on top and its
            // opaque background hides the form.
            if (progressShowing.value) {
                Column(
                    modifier = Modifier.fillMaxSize().background(ComposeColor(Color.parseColor(currentTheme().backgroundColor))),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    IngoCircularProgressIndicator()
                    PrimaryText(text = stringResource(R.string.ingo_uploading_documents), textAlign = TextAlign.Center)
                }
            }
            // Each button first clears the flag, so the dialog closes before
            // requestCameraPermission runs. It shows again only if the caller sets the flag again.
            if (showCameraRationaleDialog.value) {
                CameraRationaleDialog(
                    confirmOnClick = {
                        showCameraRationaleDialog.value = false
                        requestCameraPermission()
                    },
                    dismissOnClick = { showCameraRationaleDialog.value = false },
                    onDismissRequest = { showCameraRationaleDialog.value = false }
                )
            }
            // Same pattern: the dialog closes, then openAppSettings is called.
            if (showCameraDeniedDialog.value) {
                CameraDeniedDialog(
                    confirmOnClick = {
                        showCameraDeniedDialog.value = false
                        openAppSettings()
                    },
                    dismissOnClick = { showCameraDeniedDialog.value = false },
                    onDismissRequest = { showCameraDeniedDialog.value = false }
                )
            }
            // Composed last in the Box, so anything it draws inline sits above the upload overlay.
            FailureDialog(failure, failureAction, retryAction)
        }
    }
}
