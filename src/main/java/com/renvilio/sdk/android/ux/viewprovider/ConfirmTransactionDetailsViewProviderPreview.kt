/*
 * Shows the transaction confirmation screen in the Compose preview with fixed sample data. The
 * preview function builds a ConfirmTransactionDetailsViewProvider from remembered state holders,
 * no-op callbacks and a ConfirmAmountResponse made by hand, then calls View on it.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

import com.renvilio.sdk.kotlin.common.constants.InMinutesFundsTiming
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.TransactionFeeConfiguration

/**
 * Holds nothing but the preview function and keeps no state of its own.
 */
class ConfirmTransactionDetailsViewProviderPreview {
    /**
     * Rendered with InMinutesFundsTiming, while every flag stays false.
     */
    @Preview
    @Composable
    fun preview() {
        // The two TransactionFeeConfiguration arguments are identical, so whichever one the screen
        // reads, it gets the same numbers and text. The failure, retry and promo response holders
        // start as null. Each holder is wrapped in remember so that it lasts across recompositions
        // of the preview.
        ConfirmTransactionDetailsViewProvider(
            failure = remember { mutableStateOf(null) },
            failureAction = remember { mutableStateOf(null) },
            retryAction = remember { mutableStateOf(null) },
            nextClicked = {},
            navigationClicked = {},
            moreMenuClicked = {},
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
            fundsTimingSelection = InMinutesFundsTiming,
            accountNickname = "Account Nickname",
            applyPromoCode = {},
            promoCodeResponse = remember { mutableStateOf(null) },
            promoProgressShowing = remember { mutableStateOf(false) },
            showLocationDeniedDialog = remember { mutableStateOf(false) },
            showLocationRationaleDialog = remember { mutableStateOf(false) },
            promoCodeSheetVisibilityChanged = {},
            submitProgressShowing = remember { mutableStateOf(false) }
        ).View()
    }
}
