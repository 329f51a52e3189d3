package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.renvilio.sdk.android.ux.theme.ingoTypography

/** Sheet title slot. */
internal class SheetTitleContent(
    private val provider: IngoSdkComposables,
    private val title: String
) {
    /**
     * The title is the caller's: the fee sheet's or the promo-code sheet's.
     */
    @Composable
    operator fun invoke() = provider.PrimaryText(
        text = title,
        style = ingoTypography.titleLarge,
        textAlign = TextAlign.Center,
        fontWeight = FontWeight.Bold
    )
}
