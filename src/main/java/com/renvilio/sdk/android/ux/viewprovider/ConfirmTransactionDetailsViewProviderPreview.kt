package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

import com.renvilio.sdk.kotlin.common.constants.InMinutesFundsTiming
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.TransactionFeeConfiguration

/**
 * Holds only the preview below. It keeps no state of its own, and every callback passed in does
 * nothing.
 */
class ConfirmTransactionDetailsViewProviderPreview {
    /**
     * Rendered with InMinutesFundsTiming and with overrideRequestPublicTransactionWarning set to
     * true, while every condition flag stays false.
     */
    @Preview
    @Composable
    fun preview() {
        // Every state holder starts as null or false and is wrapped in remember, so it survives
        // recomposition. What the screen shows comes from the fixed confirmAmountResponse. Its two
        // fee configurations are identical, so the preview shows no difference between them.
        ConfirmTransactionDetailsViewProvider(
            amountLiveData = remember { mutableStateOf(null) },
            confirmAmountResponseLiveData = remember { mutableStateOf(null) },
            submitTransactionStatusLiveData = remember { mutableStateOf(null) },
            onSubmitClicked = {},
            dismissFragment = {},
            onCustomerServiceClicked = {},
            confirmAmountResponse = ConfirmAmountResponse(
                "ref",
                10000L,
                TransactionFeeConfiguration(
                    100L,
                    "formattedFeeAmount",
                    "formattedFeeTitle",
                    1000L,
                    "fundsTimingTitle",
                    "fundsTimingDescription",
                    listOf("Funds Timing Disclaimer 1", "Funds Timing Disclaimer 2"),
                    "formattedExpectedFundDate"
                ),
                TransactionFeeConfiguration(
                    100L,
                    "formattedFeeAmount",
                    "formattedFeeTitle",
                    1000L,
                    "fundsTimingTitle",
                    "fundsTimingDescription",
                    listOf("Funds Timing Disclaimer 1", "Funds Timing Disclaimer 2"),
                    "formattedExpectedFundDate"
                )
            ),
            fundsTiming = InMinutesFundsTiming,
            accountNickname = "Account Nickname",
            goToAnotherTransactionDetails = {},
            showNoFundingReceivedForInMinutesWarning = remember { mutableStateOf(null) },
            showTimingWarning = remember { mutableStateOf(false) },
            showTransactionsCondition = remember { mutableStateOf(false) },
            showFundsTimingCondition = remember { mutableStateOf(false) },
            showOverrideRequestPublicTransactionWarningsConditionText = {},
            showConfirmationCondition = remember { mutableStateOf(false) },
            updateOverrideRequestPublicTransactionWarning = {},
            overrideRequestPublicTransactionWarning = true
        ).View()
    }
}
