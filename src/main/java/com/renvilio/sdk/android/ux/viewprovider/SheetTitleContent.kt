package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.ingoTypography

/** Sheet title slot. */
internal class SheetTitleContent(
    private val provider: CaptureCheckImagesViewProvider
) : @Composable () -> Unit {
    /**
     * Title is read from string resources on each composition, so it follows the current locale
     * and configuration.
     */
    @Composable
    override fun invoke() = provider.PrimaryText(
        value = stringResource(R.string.capture_check_images_fee_sheet_title),
        style = ingoTypography.titleLarge,
        alignment = TextAlign.Center,
        weight = FontWeight.Bold
    )
}
