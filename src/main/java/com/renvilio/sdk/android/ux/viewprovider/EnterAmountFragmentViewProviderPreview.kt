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
        // rendered, with moneyInMinutesEnabled set to true.
        EnterAmountFragmentViewProvider(
            accountNameLiveData = remember { mutableStateOf(null) },
            checkFeeAmountLiveData = remember { mutableStateOf(null) },
            checkFeeAmountErrorLiveData = remember { mutableStateOf(null) },
            checkFeeStatusLiveData = remember { mutableStateOf(false) },
            onContinueClick = { },
            openCustomerServiceDialog = { },
            moneyInMinutesEnabled = true
        ).View()
    }
}
