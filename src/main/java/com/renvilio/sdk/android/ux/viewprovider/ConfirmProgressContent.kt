/*
 * Shows a full-screen overlay filled with the current theme's background color, with the
 * provider's circular progress indicator centered in it. Taps on the overlay are consumed with no
 * ripple, so nothing underneath reacts while it is visible.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The caller supplies the interaction source used by the click-swallowing modifier. The provider
 * supplies both the theme and the indicator.
 */
internal class ConfirmProgressContent(
    val provider: ConfirmTransactionDetailsViewProvider,
    private val interactionSource: MutableInteractionSource,
) {
    /**
     * The AnimatedVisibilityScope receiver means this can only be called from inside an
     * AnimatedVisibility content block. parseColor throws IllegalArgumentException if the theme's
     * color string is not a recognized format.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column (
            modifier = Modifier
                .fillMaxSize()
                .background(Color(android.graphics.Color.parseColor(provider.currentTheme().backgroundColor)))
                // Swallow clicks so that the content underneath the progress overlay cannot be touched
                .clickable (
                    interactionSource = interactionSource,
                    indication = null
                ) { },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            provider.IngoCircularProgressIndicator()
        }
    }
}
