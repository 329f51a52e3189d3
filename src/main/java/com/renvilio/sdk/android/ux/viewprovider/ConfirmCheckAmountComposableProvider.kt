/*
 * Builds a Compose screen that asks the user to confirm a check amount, given in pennies, before
 * continuing. The caller owns every MutableState passed in, and this class only reads them.
 * Flipping progressShowing hides the close bar, disables both buttons and fades in an opaque
 * progress overlay. Setting failure to a non-null value shows an alert dialog whose dismiss and
 * retry handlers come from failureAction and retryAction at that moment. Confirm, change amount
 * and exit are handed straight to the caller's lambdas.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.ingoLogging
import com.renvilio.sdk.kotlin.ux.textmachine.AmountInputTextMachine

/**
 * The failure, failureAction and retryAction fields override members of IngoSdkComposables. They
 * are read on every recomposition, so the caller can change them at any time.
 */
internal class ConfirmCheckAmountComposableProvider(
    private val progressShowing: MutableState<Boolean>,
    private val checkAmountPennies: Long = 0,
    private val confirmClicked: () -> Unit,
    private val otherAmountClicked: () -> Unit,
    private val exitClicked: () -> Unit,
    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>,
) : IngoSdkComposables() {
    @Composable
    fun View() {
        // The penny count becomes its plain digit string before formatting, so 1250 is passed as
        // "1250". The default of 0 passes "0".
        val amountString = AmountInputTextMachine(checkAmountPennies.toString()).formattedTextString

        // The top bar is left out entirely while progress shows, which removes the exit action
        // during confirmation. parseColor throws IllegalArgumentException if the theme colour
        // string is not a format Android recognises.
        Scaffold(topBar = {
            if (!progressShowing.value)
                TopAppBar(
                    title = stringResource(id = R.string.ingo_confirm_check_amount_title),
                    navigationOnClick = exitClicked,
                    navigationIcon = R.drawable.ic_baseline_close_24,
                    showActions = false
                )
        }, containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
        ) {
            // The Box stacks its children in order: main content, then the progress overlay, then
            // the failure dialog. Later children draw over earlier ones, so this order keeps the
            // overlay above the buttons.
            Box(
                modifier = Modifier
                    .padding(it)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // weight(1f) gives this column all height left after the buttons, spacers and
                    // disclaimer, which keeps the buttons pinned to the bottom.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 8.dp)
                            .weight(1f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // This spacer and the 0.75 weight one below split the column's spare
                        // height 1:3. With 400dp free, 100dp goes above the icon and 300dp below
                        // the text.
                        Spacer(Modifier.weight(.25f))
                        IngoIcon(
                            painter = painterResource(R.drawable.ic_question_status_icon),
                            size = 120,
                            tint = android.graphics.Color.parseColor(currentTheme().secondaryColor)
                        )
                        Spacer(Modifier.height(16.dp))
                        // The localized string holds a format placeholder that receives the
                        // formatted amount.
                        PrimaryText(
                            text = String.format(
                                stringResource(id = R.string.ingo_is_the_value_of_check),
                                amountString
                            ),
                            style = ingoTypography.headlineSmall,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.weight(.75f))
                    }

                    // Both buttons are disabled while progress shows, so confirm cannot be
                    // triggered again mid-request.
                    MajorButton(
                        text = stringResource(id = R.string.ingo_confirm_amount),
                        onClick = confirmClicked,
                        enabled = !progressShowing.value
                    )

                    Spacer(Modifier.height(10.dp))

                    MinorButton(
                        text = stringResource(id = R.string.ingo_change_amount),
                        onClick = otherAmountClicked,
                        enabled = !progressShowing.value
                    )

                    Spacer(Modifier.height(16.dp))

                    LegalDisclaimer()

                    Spacer(Modifier.height(16.dp))
                }

                // remember keeps one interaction source across recompositions. Only the overlay's
                // clickable uses it, and it has no indication, so taps show no ripple.
                val interactionSource = remember { MutableInteractionSource() }

                // Entering and leaving use AnimatedVisibility's default animation whenever
                // progressShowing changes.
                AnimatedVisibility(visible = progressShowing.value) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Color(
                                    android.graphics.Color.parseColor(
                                        currentTheme().backgroundColor
                                    )
                                )
                            )
                            // Swallows touches so the content underneath can't be used while progress is shown
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = {},
                            ),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        IngoCircularProgressIndicator()
                        Spacer(Modifier.height(16.dp))
                        PrimaryText(
                            modifier = Modifier.fillMaxWidth(fraction = 0.6f),
                            text = stringResource(R.string.ingo_confirming_amount),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Reading failure.value here subscribes this composable, so the dialog appears or
                // disappears as the caller sets or clears failure.
                if (failure.value != null) {
                    ingoLogging.d("FAILURE NOT NULL ${failure.value}")
                    // A failure with a null title or description falls back to the generic
                    // unknown-failure strings.
                    val failureTitle = failure.value?.errorTitle ?: stringResource(R.string.ingo_unknown_failure_title)
                    val failureDescription = failure.value?.errorString ?: stringResource(R.string.ingo_unknown_failure_description)

                    IngoAlertDialog(
                        title = failureTitle,
                        text = failureDescription,
                        dismissButtonText = stringResource(R.string.ingo_dismiss),
                        dismissOnClick = failureAction.value ?: {
                            ingoLogging.d("Dismiss Action Clicked But Empty")
                        },
                        confirmButtonText = stringResource(R.string.ingo_retry),
                        onConfirmClick = retryAction.value,

                        )
                }
            }
        }
    }
}
