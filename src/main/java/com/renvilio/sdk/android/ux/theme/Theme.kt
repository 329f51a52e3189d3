package com.renvilio.sdk.android.ux.theme

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * True when the SDK screens show dark: the delegate's own night mode when it sets one (the
 * activity sets MODE_NIGHT_NO when dark mode is not allowed), else the system's.
 */
fun AppCompatDelegate.isNightMode(): Boolean = when (localNightMode) {
    AppCompatDelegate.MODE_NIGHT_YES -> true
    AppCompatDelegate.MODE_NIGHT_NO -> false
    else -> contextForDelegate?.resources?.configuration?.let {
        it.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    } ?: false
}

@Composable
fun IngoSdkMaterialTheme(delegate: AppCompatDelegate, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (delegate.isNightMode()) darkColorScheme() else lightColorScheme(),
        typography = ingoTypography,
        content = content
    )
}
