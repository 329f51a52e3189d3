package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.TransactionFeeConfiguration

internal class FundsTimingFragmentViewProviderPreview {
    @Preview
    @Composable
    fun preview() {
        // The two fee configurations share the same numbers and disclaimers and differ only in
        // their labels, so the preview tells the options apart by text alone. The state holders
        // start as null, and every callback ignores its input, including the timing passed to
        // updateFundsTiming.
        FundsTimingFragmentViewProvider(
            amountState = remember { mutableStateOf(null) },
            accountNicknameState = remember { mutableStateOf(null) },
            confirmAmountResponseState = remember { mutableStateOf(null) },
            confirmAmountResponse = ConfirmAmountResponse(
                "ref",
                10000L,
                TransactionFeeConfiguration(
                    500L,
                    "$500.00",
                    "Fee for Money In Minutes",
                    950_000L,
                    "Money In Minutes",
                    "for a fee",
                    listOf("thing one", "thing two"),
                    "Jan 1"
                ),
                TransactionFeeConfiguration(
                    500L,
                    "No Fee",
                    "Fee for Money in 10 Days",
                    950_000L,
                    "Money in 10 Days",
                    "for free",
                    listOf("thing one", "thing two"),
                    "Jan 1"
                )
            ),
            updateFundsTiming = {},
            onSubmitClick = { }
        ).View()
    }
}
