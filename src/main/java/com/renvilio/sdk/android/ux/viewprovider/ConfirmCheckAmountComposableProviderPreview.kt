/*
 * Previews the check-amount confirmation screen with a fixed amount, the progress state off, null
 * failure and action states, and click handlers that do nothing.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

internal class ConfirmCheckAmountComposableProviderPreview {

    @Preview(showBackground = true)
    @Composable
    private fun preview() {
        // Named arguments bind each value regardless of constructor order; checkAmountPennies is
        // given as 12345L, a sample amount in pennies.
        ConfirmCheckAmountComposableProvider(
            progressShowing = remember { mutableStateOf(false) },
            checkAmountPennies = 12345L,
            confirmClicked = {},
            otherAmountClicked = {},
            exitClicked = {},
            failure = remember { mutableStateOf(null) },
            failureAction = remember { mutableStateOf(null) },
            retryAction = remember { mutableStateOf(null) }
        )
            .View()
    }
}
