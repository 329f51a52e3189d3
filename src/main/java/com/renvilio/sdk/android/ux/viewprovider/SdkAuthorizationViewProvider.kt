/*
 * Draws a full-screen column with a centred spinner and loading text, and lays an alert dialog
 * over it whenever a failure is held. The caller owns and writes the three MutableState holders,
 * and View reads them, so Compose recomposes when they change. The dialog's confirm button runs
 * retryAction and its dismiss button runs failureAction. preview builds the provider with all
 * three states null, so it shows only the loading column.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * The start screen: a spinner while the session is authorized and loaded, and the failure dialog.
 */
class SdkAuthorizationViewProvider(
    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>,
) : IngoSdkComposables() {

    @Composable
    fun View() {
        // The cast fails at runtime if the looked-up entry is null or is not an AppCompatDelegate.
        IngoSdkMaterialTheme(ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate) {
            // parseColor throws if the theme's backgroundColor string is not a colour it can
            // parse.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                IngoCircularProgressIndicator()
                Spacer(modifier = Modifier.height(16.dp))
                PrimaryText(text = stringResource(R.string.ingo_sdk_loading))
            }
            // The dialog is emitted after the Column, so it draws over the spinner. With a null
            // failure no dialog is shown, and a failure's own title and text take the place of the
            // default strings.
            failure.value?.let {
                // Confirm may get a null action when no retry is set, but dismiss always gets a
                // lambda.
                IngoAlertDialog(
                    title = it.errorTitle ?: stringResource(R.string.ingo_default_error_title),
                    text = it.errorString ?: stringResource(R.string.ingo_default_error_text),
                    confirmButtonText = stringResource(R.string.ingo_retry),
                    onConfirmClick = retryAction.value,
                    dismissButtonText = stringResource(R.string.ingo_dismiss),
                    dismissOnClick = failureAction.value ?: {}
                )
            }
        }
    }
}

@Composable
fun preview() {
    // Every state starts null; remember keeps each holder across recompositions.
    val failure = remember { mutableStateOf<Failure?>(null) }
    val failureAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    val retryAction = remember { mutableStateOf<(() -> Unit)?>(null) }

    SdkAuthorizationViewProvider(
        failure,
        failureAction,
        retryAction
    ).View()
}
