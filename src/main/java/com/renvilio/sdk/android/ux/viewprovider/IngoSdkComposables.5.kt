package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color.parseColor
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import com.renvilio.sdk.android.ux.composable.IngoComposable

open class IngoSdkComposables : IngoComposable() {

    @Composable
    fun MinorButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        fullWidth: Boolean = true,
    ) {
        // Disabled colours use alpha 153 of 255, about 60% opacity. parseColor throws
        // IllegalArgumentException if a theme colour string cannot be parsed, so every theme
        // colour used here must be a valid colour string.
        val buttonColors = ButtonDefaults.buttonColors(
            containerColor = Color(parseColor(currentTheme().tertiaryColor)),
            contentColor = Color(parseColor(currentTheme().primaryInverseTextColor)),
            disabledContainerColor = Color(ColorUtils.setAlphaComponent(parseColor(currentTheme().tertiaryColor), 153)),
            disabledContentColor = Color(ColorUtils.setAlphaComponent(parseColor(currentTheme().tertiaryColor), 153))
        )
        IngoButton(
            text = text,
            onClick = onClick,
            enabled = enabled,
            colors = buttonColors,
            fullWidth = fullWidth
        )
    }

    @Composable
    fun TertiaryButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        fullWidth: Boolean = false,
        cornerPercent: Int = 30
    ) {
        val buttonColors = ButtonDefaults.buttonColors(
            containerColor = Color(parseColor(currentTheme().backgroundColor)),
            contentColor = Color(parseColor(currentTheme().primaryColor)),
            disabledContainerColor = Color(ColorUtils.setAlphaComponent(parseColor(currentTheme().primaryInverseTextColor), 153)),
            disabledContentColor = Color(ColorUtils.setAlphaComponent(parseColor(currentTheme().secondaryColor), 153)),
        )
        // The outer Column takes the full width and centres the button, which fills 80% of it,
        // leaving a 10% margin on each side. When fullWidth is false, both wrap their content.
        val modifier = if (fullWidth) Modifier.fillMaxWidth() else Modifier
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            OutlinedButton(
                onClick = onClick,
                modifier = if (fullWidth) Modifier.fillMaxWidth(0.8f) else Modifier,
                enabled = enabled,
                shape = RoundedCornerShape(cornerPercent),
                colors = buttonColors,
                border = BorderStroke(1.dp, Color(parseColor(currentTheme().secondaryColor)),)
            ) {
                Text(text = text)
            }
        }
    }

    @Composable
    fun IngoTextButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        textColor: Color = Color(parseColor(currentTheme().primaryColor))
    ) {
        TextButton(
            onClick = onClick,
            enabled = enabled
        ) {
            Text(
                text = text,
                color = textColor
            )
        }
    }

    @Composable
    fun LinearProgressIndicator(
        fraction: Float
    ) {
        // This call goes to the material3 indicator, not back into this method, because this
        // method has no progress parameter.
        LinearProgressIndicator(
            progress = { return@LinearProgressIndicator fraction },
            modifier = Modifier.fillMaxWidth(),
            color = Color(parseColor(currentTheme().secondaryColor)),
        )
    }

}
