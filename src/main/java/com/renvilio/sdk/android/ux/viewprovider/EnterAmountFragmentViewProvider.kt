/*
 * Renders a screen where the user types a check amount as digits into an invisible text field,
 * while a separately drawn, currency-styled copy of that amount is shown in its place. Keystrokes
 * are cleaned into the local inputString state. That state is formatted for display and, when Next
 * is pressed, parsed into a Long and handed to nextClicked. The caller owns progressShowing,
 * failure, failureAction and retryAction as shared state. Setting progressShowing hides the top
 * bar, disables Next and covers the screen with a progress overlay, while a non-null failure
 * raises an alert whose buttons run the retry and failure actions.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.MutableState
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.ingoLogging
import com.renvilio.sdk.kotlin.ux.textmachine.AmountInputTextMachine
import java.util.regex.Pattern

/**
 * The MutableState constructor parameters are read during composition, so when the caller writes
 * to them, View recomposes; noOcrAmountFromApi only selects the navigation icon.
 */
internal class EnterAmountFragmentViewProvider(
    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>,
    val progressShowing: MutableState<Boolean>,
    val nextClicked: ((checkAmountCents: Long) -> Unit),
    private val navigationIconClicked: () -> Unit,
    private val noOcrAmountFromApi: Boolean,
) : IngoSdkComposables() {


    /**
     * All input state is remembered inside this composable, so the typed amount lives only as long
     * as this composition.
     */
    @Composable
    fun View() {
        // The keyboard controller is nullable, so every use below goes through a safe call.
        val keyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        val focusRequester = remember { FocusRequester() }
        // Holds only digits with no leading zero and at most seven characters; an empty string
        // means no amount yet, which drives the focus request and keeps Next from doing anything.
        var inputString by remember {
            mutableStateOf("")
        }


        Scaffold(
            topBar = {
                if (!progressShowing.value) {
                    // When noOcrAmountFromApi is true the icon becomes a close icon instead of a
                    // back arrow, but the click always goes to navigationIconClicked.
                    TopAppBar(
                        stringResource(R.string.enter_check_amount_fragment_title),
                        navigationOnClick = navigationIconClicked,
                        navigationIcon = if(noOcrAmountFromApi) R.drawable.ic_baseline_close_24 else R.drawable.ic_baseline_arrow_back_24,
                        showActions = false
                    )
                }
            },
            containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
        ) {
            // The Box stacks its children in order, so the progress overlay and the alert declared
            // after the main Column are drawn above it.
            Box(Modifier.fillMaxSize().padding(it)) {
                Column(Modifier.fillMaxWidth().fillMaxHeight()) {
                    // Weight 1f gives this column the height left over by the button, spacers and
                    // disclaimer below, which pushes them to the bottom.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp, 0.dp, 16.dp, 8.dp)
                            .weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The invisible field and the formatted Row share this centered Box, so
                        // the keyboard edits the real value while the user sees only the styled
                        // copy.
                        Box(contentAlignment = Alignment.Center) {
                            //hide selection handles and highlight of the invisible input field
                            CompositionLocalProvider(
                                LocalTextSelectionColors provides TextSelectionColors(
                                    handleColor = Color.Transparent,
                                    backgroundColor = Color.Transparent
                                )
                            ) {
                                DisableSelection {
                                    // With alpha at zero this field is never seen; it exists only
                                    // to receive keyboard input, and its cursor is made
                                    // transparent too.
                                    TextField(
                                        value = inputString,
                                        onValueChange = {
                                            ingoLogging.d("raw input $it")
                                            var input = it
                                            if (input.isNotEmpty() && input[0] == '0') {
                                                // Only one leading zero is removed per edit, so
                                                // typing 0 into an empty field yields an empty
                                                // string, and a value of "00" becomes "0" until the
                                                // next edit drops it.
                                                input = input.substring(1)
                                            }
                                            if (input.length < 8) { //ignore input of eight or more characters
                                                // The length test runs on the text before non-digits
                                                // are removed, so "12,3456" (seven characters) is
                                                // accepted as "123456", while any eight-character
                                                // edit is dropped and the previous value kept.
                                                inputString =
                                                    input.filter { character ->
                                                        character.isDigit()
                                                    }
                                            }
                                        },
                                        modifier = Modifier
                                            .alpha(0f)
                                            .fillMaxWidth()
                                            .focusRequester(focusRequester),
                                        keyboardOptions = KeyboardOptions.Default.copy(
                                            keyboardType = KeyboardType.Number,
                                            imeAction = ImeAction.Done
                                        ),
                                        keyboardActions = KeyboardActions(
                                            onDone = {
                                                ingoLogging.d("Trying to close keyboard")
                                                focusManager.clearFocus()
                                                keyboardController?.hide()
                                            }
                                        ),
                                        colors = TextFieldDefaults.colors(
                                            cursorColor = Color.Transparent
                                        )
                                    )

                                    //request focus while no amount is entered so the keyboard opens
                                    SideEffect {
                                        // SideEffect runs after every successful recomposition, so
                                        // any later recomposition with a blank amount requests
                                        // focus again, even after Done has cleared it.
                                        if (inputString.isBlank()) {
                                            focusRequester.requestFocus()
                                        }
                                    }
                                }
                            }

                            //display money formatted text
                            val formattedAmount =
                                AmountInputTextMachine(inputString).formattedTextString.filterNot{ it=='$'}
                            // formattedAmount is the AmountInputTextMachine text for the digit
                            // string with every dollar sign removed; the spans below split it at
                            // dots into the piece before the first dot and the piece after it.
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                PrimaryText(
                                    modifier = Modifier,
                                    text = buildAnnotatedString {
                                        // The localized currency symbol is drawn smaller (40sp)
                                        // and raised by the baseline shift so it sits near the top
                                        // of the 55sp whole-number digits.
                                        withStyle(
                                            style = SpanStyle(
                                                color = Color(android.graphics.Color.parseColor(
                                                    currentTheme().primaryColor)),
                                                fontSize = 40.sp,
                                                baselineShift = BaselineShift(0.65f)
                                            )
                                        ) {
                                            append(stringResource(R.string.ingo_currency_symbol_localized))
                                        }
                                        withStyle(
                                            style = SpanStyle(
                                                color = Color(android.graphics.Color.parseColor(
                                                    currentTheme().primaryColor)),
                                                fontSize = 55.sp
                                            )
                                        ) {
                                            // The whole part comes from the formatted text, but
                                            // the separator appended after it is the localized
                                            // delimiter resource rather than the dot itself.
                                            append(formattedAmount.split(Pattern.compile("\\.")).first())
                                            append(stringResource(R.string.ingo_sdk_decimal_delimiter))
                                        }
                                        withStyle(
                                            style = SpanStyle(
                                                color = Color(android.graphics.Color.parseColor(
                                                    currentTheme().primaryColor)),
                                                fontSize = 40.sp,
                                                baselineShift = BaselineShift(0.65f)
                                            )
                                        ) {
                                            // The fractional part, the second piece of the split,
                                            // reuses the symbol's small raised style, so both
                                            // flank the larger whole part.
                                            append(formattedAmount.split(Pattern.compile("\\.")).get(1))
                                        }
                                    },
                                    inlineContent = emptyMap()
                                )
                            }
                            //end money formated text
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        // The instruction text sits 16dp below the amount, still inside the
                        // weighted column.
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            PrimaryText(
                                text = stringResource(R.string.ingo_enter_total_check_amount),
                                style = ingoTypography.titleLarge,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                    // Resolved here because stringResource is composable and cannot be called
                    // inside the click lambda.
                    val next = stringResource(R.string.ingo_next)

                    // The remembered lambda still sees new input: inputString is a delegated
                    // state, so reading it at click time returns the current value, not the value
                    // from when the lambda was remembered.
                    val onNext = remember(keyboardController, this) {
                        {
                            if(!inputString.isBlank()) {
                                keyboardController?.hide()
                                // The digits convert directly, so "1234" is passed as 1234; at
                                // most seven digits keeps this well inside Long range, and the
                                // blank check keeps toLong from ever seeing an empty string.
                                nextClicked(inputString.toLong())
                            }
                        }
                    }

                    // Disabled while progress is showing, so together with the overlay Next cannot
                    // be pressed again until the caller clears progressShowing.
                    MajorButton(
                        text = next,
                        onClick = onNext,
                        enabled = !progressShowing.value
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    LegalDisclaimer()
                    Spacer(modifier = Modifier.height(16.dp))
                }

                //full screen overlay that swallows clicks while progress is showing
                val interactionSource = remember { MutableInteractionSource() }
                // Declared after the main Column, so it draws above it; the empty clickable with
                // no indication consumes taps so nothing underneath reacts, and the remembered
                // interaction source stays the same across recompositions.
                AnimatedVisibility(progressShowing.value) {
                    Column(
                        Modifier
                            .fillMaxSize()
                            .background(Color(android.graphics.Color.parseColor(currentTheme().backgroundColor)))
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null
                            ) {},
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The spinner and confirming message are centered in the overlay; the text
                        // is limited to 60% of the width so it wraps instead of spanning the
                        // screen.
                        IngoCircularProgressIndicator()
                        Spacer(modifier = Modifier.height(16.dp))
                        PrimaryText(
                            modifier = Modifier.fillMaxWidth(0.6f),
                            text = stringResource(R.string.ingo_confirming_amount),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // The dialog stays up while failure is non-null; neither button here resets
                // failure, so clearing it is left to the caller's actions.
                if (failure.value != null) {
                    ingoLogging.d("FAILURE NOT NULL ${failure.value}")
                    // A missing title or text falls back to the generic unknown-failure strings;
                    // the retry handler is retryAction.value as read at composition time.
                    IngoAlertDialog(
                        title = failure.value?.errorTitle ?: stringResource(R.string.ingo_unknown_failure_title),
                        text = failure.value?.errorString ?: stringResource(R.string.ingo_unknown_failure_description),
                        confirmButtonText = stringResource(R.string.ingo_retry),
                        onConfirmClick = retryAction.value,
                        dismissButtonText = stringResource(R.string.ingo_dismiss),
                        dismissOnClick = {
                            val dismissAction = failureAction.value
                            if (dismissAction != null) {
                                // Unlike retry, failureAction is read when dismiss is clicked, so
                                // a value set after the dialog appeared is still used; after the
                                // action runs or is skipped, the keyboard is shown again for
                                // further input.
                                dismissAction()
                            } else {
                                ingoLogging.d("Dismiss Action Clicked But Empty")
                            }
                            keyboardController?.show()
                        }
                    )
                }
            }
        }
    }
}
