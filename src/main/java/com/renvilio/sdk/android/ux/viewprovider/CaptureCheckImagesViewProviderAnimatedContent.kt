/*
 * Draws a full-screen waiting panel: the theme's background colour, a circular progress indicator
 * and a centred progress message, all taken from the wrapping provider. Content is an extension on
 * AnimatedVisibilityScope, so it can only be called inside an AnimatedVisibility block. The
 * interaction source is supplied by the caller, so the caller can observe the panel's taps.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R

internal class CaptureCheckImagesViewProviderAnimatedContent(
    private val provider: CaptureCheckImagesViewProvider,
    private val source: MutableInteractionSource
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        // parseColor throws IllegalArgumentException if the theme's backgroundColor string is not
        // a colour it can parse. The empty clickable consumes taps, so they do not reach anything
        // drawn beneath this panel.
        val modifier = Modifier
            .fillMaxSize()
            .background(
                Color(
                    android.graphics.Color.parseColor(
                        provider.currentTheme().backgroundColor
                    )
                )
            )
            .clickable(
                interactionSource = source,
                indication = null // disable ripple effect
            ) {

            }

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            provider.IngoCircularProgressIndicator()

            Spacer(modifier = Modifier.height(16.dp))

            // The message wraps within 60% of the width and is centred under the indicator.
            provider.PrimaryText(
                modifier = Modifier.fillMaxWidth(0.6f),
                text = stringResource(R.string.capture_check_images_progress_text),
                textAlign = TextAlign.Center
            )
        }
    }
}
