package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.renvilio.sdk.android.ux.R

/**
 * Close (`X`) icon used by the sheet's top app bar, tinted with the theme's
 * primary color.
 */
internal class CloseIconContent(
    private val provider: IngoSdkComposables
) {
    /**
     * Color.parseColor throws IllegalArgumentException when the theme's primaryColor is not a
     * parseable color string.
     */
    @Composable
    operator fun invoke() = provider.IngoIcon(
        painter = painterResource(R.drawable.ic_baseline_close_24),
        tint = Color.parseColor(provider.currentTheme().primaryColor)
    )
}
