/*
 * Renders the funds-timing choice from a ConfirmAmountResponse, with the amount and account
 * nickname taken from shared states when set. The chosen timing lives only in state local to
 * View(). A tile click stores the choice and reports it through updateFundsTiming. That selection
 * drives the highlight, the description and disclaimers shown, and whether Next is enabled. Next
 * only calls onSubmitClick, so the caller must take the timing from updateFundsTiming.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.constants.FundsTiming
import com.renvilio.sdk.kotlin.common.constants.InDaysFundsTiming
import com.renvilio.sdk.kotlin.common.constants.InMinutesFundsTiming
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.textmachine.AmountInputTextMachine

/**
 * The funds timing choice: money in minutes (for a fee) or in days, each with its fee and expected
 * date from the confirmed amount; the chosen timing's disclaimers show under the tiles.
 */
internal class FundsTimingFragmentViewProvider(
    private val amountState: MutableState<Long?>,
    private val accountNicknameState: MutableState<String?>,
    private val confirmAmountResponseState: MutableState<ConfirmAmountResponse?>,
    private val confirmAmountResponse: ConfirmAmountResponse,
    private val updateFundsTiming: (FundsTiming) -> Unit,
    private val onSubmitClick: () -> Unit,
    private val navigationClicked: () -> Unit = {},
    private val moreClicked: () -> Unit = {},
) : IngoSdkComposables() {

    @Composable
    fun View() {
        // The selection starts as null each time the view enters composition, so nothing is
        // highlighted, no disclaimers show and Next is disabled. It is not preset from any earlier
        // choice.
        val selected = remember { mutableStateOf<FundsTiming?>(null) }
        // Once the shared state holds a response, it wins over the one given at construction.
        // Reading .value recomposes the screen when it changes.
        val response = confirmAmountResponseState.value ?: confirmAmountResponse
        // The cast throws if the application state holds no AppCompatDelegate under that key.
        IngoSdkMaterialTheme(delegate = ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate) {
            // parseColor throws IllegalArgumentException when the theme's background color string
            // cannot be parsed.
            Scaffold(
                topBar = { TopAppBar(navigationOnClick = navigationClicked, actions = moreClicked) },
                containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
            ) { padding ->
                Column(modifier = Modifier.padding(padding).fillMaxSize()) {
                    // The weight gives this column all the height left over, which keeps the
                    // button and legal text at the bottom.
                    Column(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
                        PrimaryText(text = stringResource(R.string.ingo_funds_timing_header), style = ingoTypography.headlineSmall)
                        Spacer(modifier = Modifier.height(8.dp))
                        // The amount state overrides the response's check amount and is passed as
                        // a cents string to AmountInputTextMachine. A null nickname shows the
                        // default nickname string.
                        SecondaryText(
                            text = AmountInputTextMachine((amountState.value ?: response.checkAmountInCents).toString()).formattedTextString +
                                " · " + (accountNicknameState.value ?: stringResource(R.string.ingo_default_account_nickname))
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
                            // The tiles always appear minutes first, then days. Each click both
                            // highlights its tile and reports the timing.
                            listOf(InMinutesFundsTiming to response.inMinutesFees, InDaysFundsTiming to response.inDaysFees).forEach { (timing, fees) ->
                                FundsTimingView(
                                    iconRes = if (timing == InMinutesFundsTiming) R.drawable.ic_minutes_rocket_icon_unselected else R.drawable.ic_check_status_icon,
                                    title = fees.fundsTimingTitle,
                                    subtitle = fees.formattedFeeTitle + " " + fees.formattedFeeAmount + "\n" + fees.formattedExpectedFundDate,
                                    highlighted = selected.value == timing,
                                    onClick = {
                                        selected.value = timing
                                        updateFundsTiming(timing)
                                    }
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        // Days fees are used only when days is chosen; otherwise minutes fees are
                        // picked, including when nothing is chosen, but that case is hidden below.
                        val fees = if (selected.value == InDaysFundsTiming) response.inDaysFees else response.inMinutesFees
                        if (selected.value != null) {
                            (listOf(fees.fundsTimingDescription) + fees.fundsTimingDisclaimers).forEach {
                                // The description comes first, then each disclaimer in list order,
                                // one text apiece.
                                SecondaryText(text = it, style = ingoTypography.bodySmall)
                            }
                        }
                    }
                    // Enabled only after a tile is clicked.
                    MajorButton(text = stringResource(R.string.ingo_next), onClick = onSubmitClick, enabled = selected.value != null)
                    Spacer(modifier = Modifier.height(16.dp))
                    LegalDisclaimer()
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}
