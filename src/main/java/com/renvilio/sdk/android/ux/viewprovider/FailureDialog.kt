/*
 * Shows the alert for the current failure, falling back to the unknown-failure strings when the
 * failure has no title or text.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.kotlin.common.core.exception.Failure

/**
 * The failure dialog of the screens built on TerminalScreenViewProvider: Retry when a retry is set,
 * Dismiss runs the failure action.
 */
@Composable
internal fun IngoSdkComposables.FailureDialog(
    failure: MutableState<Failure?>,
    failureAction: MutableState<(() -> Unit)?>,
    retryAction: MutableState<(() -> Unit)?>
) {
    // Nothing is drawn while no failure is set.
    val shown = failure.value ?: return
    // Both an outside dismiss and the Dismiss button run the failure action, or do nothing when
    // none is set. Without a retry action, the confirm text and click are both null.
    IngoAlertDialog(
        onDismissRequest = failureAction.value ?: {},
        title = shown.errorTitle ?: stringResource(R.string.ingo_unknown_failure_title),
        text = shown.errorString ?: stringResource(R.string.ingo_unknown_failure_description),
        dismissButtonText = stringResource(R.string.ingo_dismiss),
        dismissOnClick = failureAction.value ?: {},
        confirmButtonText = if (retryAction.value != null) stringResource(R.string.ingo_retry) else null,
        onConfirmClick = retryAction.value
    )
}
