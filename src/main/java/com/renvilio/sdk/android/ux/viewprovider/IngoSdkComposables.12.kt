package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.ingoTypography

open class IngoSdkComposables : IngoComposable()
{
    @Composable
    fun IngoAlertDialog(
        onDismissRequest: () -> Unit = { },
        title: String = "Error",
        text: String = "",
        dismissButtonText: String = "Dismiss",
        dismissOnClick: () -> Unit = { },
        confirmButtonText: String? = null,
        onConfirmClick: (() -> Unit)? = null
    )
    {
        // Theme colors go through parseColor, which throws IllegalArgumentException on
        // unrecognized strings. Tapping the dismiss button calls only dismissOnClick, and tapping
        // outside calls only onDismissRequest, so with the defaults neither closes the dialog
        // unless the caller stops showing it.
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                if (confirmButtonText != null)
                {
                    // Only a non-null confirmButtonText shows a confirm button. A null
                    // onConfirmClick becomes a no-op, so that button renders but does nothing.
                    IngoTextButton(
                        text = confirmButtonText,
                        onClick = onConfirmClick ?: { },
                        color = Color(android.graphics.Color.parseColor(currentTheme().primaryColor))
                    )
                }
            },
            dismissButton = {
                IngoTextButton(
                    text = dismissButtonText,
                    onClick = dismissOnClick,
                    color = Color(android.graphics.Color.parseColor(currentTheme().secondaryColor))
                )
            },
            title = {
                PrimaryText(
                    text = title,
                    style = ingoTypography.titleLarge
                )
            },
            text = {
                PrimaryText(
                    text = text,
                    style = ingoTypography.bodyLarge
                )
            },
            containerColor = Color(android.graphics.Color.parseColor(currentTheme().secondaryBackgroundColor))
        )
    }

    @Composable
    fun PreviewPalette() = palettePreview()
}
