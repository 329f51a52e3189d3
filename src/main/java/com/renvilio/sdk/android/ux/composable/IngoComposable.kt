package com.renvilio.sdk.android.ux.composable

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.renvilio.sdk.android.ux.theme.isNightMode
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.IngoSdkColorTheme
import com.renvilio.sdk.kotlin.ux.IngoSdkTheme
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Base of the SDK's view providers: the colour theme for the current night mode and the failure
 * states that a provider shows as an alert dialog.
 */
open class IngoComposable {
    open val failure: MutableState<Failure?> = mutableStateOf(null)
    open val failureAction: MutableState<(() -> Unit)?> = mutableStateOf(null)
    open val retryAction: MutableState<(() -> Unit)?> = mutableStateOf(null)

    @Composable
    fun currentTheme(): IngoSdkColorTheme {
        val theme = ingoApplicationState[IngoSdkTheme::class] as IngoSdkTheme
        val delegate = ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate
        return if (delegate.isNightMode()) theme.dark else theme.light
    }
}
