package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.renvilio.sdk.android.ux.R

/**
 * Info icon shown inside the fee info button, tinted with the theme's
 * secondary color.
 */
internal class FeeInfoIconContent(
    private val provider: CaptureCheckImagesViewProvider
) {
    /**
     * Color.parseColor throws IllegalArgumentException when secondaryColor is not a parseable
     * color string such as "#RRGGBB"; the result is an ARGB Int.
     */
    @Composable
    operator fun invoke() = provider.IngoIcon(
        painter = painterResource(R.drawable.ic_baseline_info_24),
        contentDescription = stringResource(R.string.fee_info_content_description),
        tint = Color.parseColor(provider.currentTheme().secondaryColor)
    )
}
