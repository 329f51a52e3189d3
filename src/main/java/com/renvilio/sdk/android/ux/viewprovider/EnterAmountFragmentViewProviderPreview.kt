package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

internal class EnterAmountFragmentViewProviderPreview {
    @Preview
    @Composable
    private fun preview() {
        // Every state holder starts as null or false, so only the initial, empty screen is
        // rendered, with noOcrAmountFromApi set to true.
        EnterAmountFragmentViewProvider(
            failure = remember { mutableStateOf(null) },
            failureAction = remember { mutableStateOf(null) },
            retryAction = remember { mutableStateOf(null) },
            progressShowing = remember { mutableStateOf(false) },
            nextClicked = { },
            navigationIconClicked = { },
            noOcrAmountFromApi = true
        ).View()
    }
}
