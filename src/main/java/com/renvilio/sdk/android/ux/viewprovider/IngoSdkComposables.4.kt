package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.core.graphics.ColorUtils
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.android.ux.theme.isNightMode
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

// Composable helpers that draw tertiary text and the primary and major buttons.
open class IngoSdkComposables : IngoComposable() {

    @Composable
    fun TertiaryText(
        text: String = "",
        style: TextStyle = ingoTypography.bodyLarge,
        modifier: Modifier = Modifier,
        textAlign: TextAlign = TextAlign.Left
    ) {
        // Color.parseColor throws IllegalArgumentException if the theme color string is malformed.
        Text(
            text = text,
            modifier = modifier,
            color = ComposeColor(Color.parseColor(currentTheme().tertiaryColor)),
            style = style,
            textAlign = textAlign
        )
    }

    /**
     * The default colors are built on every call, so they follow the current theme and night mode
     * at composition time.
     */
    @Composable
    fun IngoButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        colors: ButtonColors = ButtonDefaults.buttonColors(
            containerColor = ComposeColor(Color.parseColor(currentTheme().secondaryColor)),
            contentColor = when ((ingoApplicationState.get(AppCompatDelegate::class) as AppCompatDelegate).isNightMode()) {
                // Night mode uses the primary color for content; otherwise it uses the primary
                // inverse text color. The application state must hold an AppCompatDelegate for
                // this default to be built.
                true -> ComposeColor(Color.parseColor(currentTheme().primaryColor))
                else -> ComposeColor(Color.parseColor(currentTheme().primaryInverseTextColor))
            },
            // 153 of 255 is roughly 60% opacity
            disabledContainerColor = ComposeColor(
                ColorUtils.setAlphaComponent(Color.parseColor(currentTheme().secondaryColor), 153)
            ),
            disabledContentColor = when ((ingoApplicationState.get(AppCompatDelegate::class) as AppCompatDelegate).isNightMode()) {
                // Disabled content keeps full alpha, so only the container fades to 153 of 255 and
                // the label stays fully opaque.
                true -> ComposeColor(ColorUtils.setAlphaComponent(Color.parseColor(currentTheme().primaryColor), 255))
                else -> ComposeColor(
                    ColorUtils.setAlphaComponent(Color.parseColor(currentTheme().primaryInverseTextColor), 255)
                )
            }
        ),
        fillWidth: Boolean = true,
        emphasized: Boolean = false,
        cornerRadius: Int = 30,
    ) {
        Column(
            modifier = when (fillWidth) {
                // The column spans the full width only so the narrower button can be centered
                // within it.
                true -> Modifier.fillMaxWidth()
                else -> Modifier
            },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Button(onClick = onClick,
                modifier = when (fillWidth) {
                    // The button takes 80% of the full-width column and is centered, which leaves
                    // 10% on each side.
                    true -> Modifier.fillMaxWidth(0.8f)
                    else -> Modifier
                },
                enabled = enabled,
                shape = RoundedCornerShape(cornerRadius),
                colors = colors
            ) {
                this@IngoSdkComposables.run { IngoButtonContent(text, emphasized) }
            }
        }
    }

    @Composable
    fun MajorButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        fillWidth: Boolean = true,
        emphasized: Boolean = false,
        cornerRadius: Int = 30,
    ) {
        // No colors are passed here, so the button always uses the theme-based defaults of
        // IngoButton.
        IngoButton(
            text = text,
            onClick = onClick,
            enabled = enabled,
            fillWidth = fillWidth,
            emphasized = emphasized,
            cornerRadius = cornerRadius
        )
    }
}
