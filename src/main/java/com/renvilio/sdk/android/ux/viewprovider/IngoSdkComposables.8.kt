package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.android.ux.theme.isNightMode
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

open class IngoSdkComposables : IngoComposable() {
    /**
     * Displays a row with a header and subheader with a link on the right hand side.
     *
     * @param header The text to display in the header row.
     * @param subheader The text to display in the subheader row; not shown when blank.
     * @param linkDisplayText The text to display as a link.
     * @param withButton If we should display the text as a button or as a link.
     * @param onClick The OnClick listener with a unit return
     */
    @Suppress("FunctionName")
    @Composable
    fun CustomerServiceRow(
        header: String,
        subheader: String,
        linkDisplayText: String,
        withButton: Boolean,
        onClick: () -> Unit = {},
    ) {
        // The cast throws unless the application state holds an AppCompatDelegate under this key,
        // so the row can only render once one is registered.
        val activity = ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate
        val backgroundColor = if (activity.isNightMode()) {
            currentTheme().secondaryBackgroundColor
        } else {
            currentTheme().backgroundColor
        }

        // parseColor throws IllegalArgumentException if the theme color string is not a format
        // Android recognizes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(android.graphics.Color.parseColor(backgroundColor)))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                PrimaryText(
                    text = header,
                    style = ingoTypography.bodyMedium,
                )
                if (subheader.isNotBlank()) {
                    TertiaryText(
                        text = subheader,
                        style = ingoTypography.bodyMedium.copy(fontSize = ingoTypography.bodyMedium.fontSize * .6f),
                    )
                }
            }
            if (withButton) {
                // Loading is fixed at false, so this button never shows a busy state.
                MajorButton(
                    onClick = onClick,
                    text = linkDisplayText,
                    loading = false,
                )
            } else {
                // Link text is 80% of the body size (14sp becomes 11.2sp); only the text itself is
                // clickable.
                PrimaryText(
                    modifier = Modifier.clickable { onClick() },
                    text = linkDisplayText,
                    style = ingoTypography.bodyMedium.copy(fontSize = ingoTypography.bodyMedium.fontSize * .8f),
                )
            }
        }
    }
}
