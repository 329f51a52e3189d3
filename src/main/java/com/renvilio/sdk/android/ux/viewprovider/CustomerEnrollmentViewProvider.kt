/*
 * Renders a Compose enrollment form that collects date of birth, SSN, a repeated SSN and a mobile
 * phone number, then passes the date, SSN and phone to registerClicked when the enroll button is
 * pressed. Each field stores only digits in saveable state. Every edit recomputes the button's
 * enabled flag through isFormValid, which checks exact lengths, that both SSN entries are equal
 * and, through isDobValid, that the date parses and falls in the allowed age range. States owned
 * by the caller decide what is drawn over the form: progressShowing draws a click-swallowing
 * progress layer, two flags draw the location dialogs, and failure draws an error dialog.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.ingoLogging
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds no form data itself. The typed values live in View's saveable state, while the
 * MutableState parameters are shared with the caller: the caller sets them to show progress, a
 * failure or a location dialog, and the dialog handlers here set the dialog flags back to false.
 * registerClicked is the only required callback and receives date of birth, SSN and phone, in that
 * order, as digit-only strings; the other callbacks default to doing nothing.
 */
internal class CustomerEnrollmentViewProvider(
    private val progressShowing: MutableState<Boolean>,
    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>,
    val exitClicked: () -> Unit = {},
    val menuClicked: () -> Unit = {},
    val registerClicked: (String, String, String) -> Unit,
    val openAppSettings: () -> Unit = {},
    private val showLocationDeniedDialog: MutableState<Boolean>,
    private val showLocationRationaleDialog: MutableState<Boolean>,
    private val launchPermissionRequest: () -> Unit = {}
) : IngoSdkComposables() {

    // Must run inside a composition, and it reads every caller-owned state, so a change to any of
    // them recomposes the screen. Edits flow one way: onTextChange strips non-digits, writes the
    // field's state and then refreshes registerButtonEnabled, so no validation pass is needed when
    // the button is clicked.
    @Composable
    fun View() {
        /* the res local variable for use as property or in code */
        val ssnDelimiter = stringResource(id = R.string.ingo_ssn_mask_delimiter)
        // These delimiters and the SSN delimiter above come from string resources and go only to
        // the visual transforms, so mask characters appear on screen but never enter the stored
        // digit strings.
        val phoneDelimiter = stringResource(id = R.string.ingo_phone_mask_delimiter)
        val dobDelimiter = stringResource(id = R.string.ingo_dob_mask_delimiter)

        // Set to false by the dialog handlers below; it is saveable, so its value survives
        // configuration changes along with the field values.
        val registerIsClicked = rememberSaveable { mutableStateOf(false) }

        // Each field value starts empty and is held with rememberSaveable, so typed digits survive
        // recreation of the screen.
        val dobText = rememberSaveable { mutableStateOf("") }
        val ssnText = rememberSaveable { mutableStateOf("") }
        val confirmSsnText = rememberSaveable { mutableStateOf("") }
        val mobilePhoneNumberText = rememberSaveable { mutableStateOf("") }

        // Computed once from the initial values, which are all empty, so it starts false. After
        // that it changes only through updateRegistrationEnabledButton in each onTextChange; when
        // state is restored, the saved flag is used as it is rather than recomputed.
        val registerButtonEnabled = rememberSaveable {
            mutableStateOf(
                isFormValid(
                    dobText = dobText,
                    mobilePhoneNumberText = mobilePhoneNumberText,
                    ssnText = ssnText,
                    confirmSsnText = confirmSsnText
                )
            )
        }

        // Runs on every recomposition of View, so it logs once for each state change that reaches
        // this scope.
        ingoLogging.d("REBUILD UX")
        // The delegate is read from shared application state and force-cast; if the stored value
        // is missing or of another type, the cast throws before anything is drawn.
        IngoSdkMaterialTheme(
            delegate = ingoApplicationState.get(AppCompatDelegate::class) as AppCompatDelegate
        ) {
            // The container color comes from the theme's color string through
            // android.graphics.Color.parseColor, which throws IllegalArgumentException for a
            // string it cannot parse.
            Scaffold(
                topBar = {
                    if (!progressShowing.value) {
                        // The bar is left out entirely while progress shows, so exit and menu
                        // cannot be pressed during a request; showNavigation repeats the same
                        // condition and is therefore true whenever the bar exists.
                        TopAppBar(
                            title = "",
                            navigationOnClick = { exitClicked() },
                            navigationIcon = R.drawable.ic_baseline_close_24,
                            showActions = true,
                            actions = { menuClicked() },
                            showNavigation = !progressShowing.value
                        )
                    }
                },
                containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
            ) { padding ->
                val resIdHeader = R.string.registration_header
                val resIdSubtitle = R.string.registration_subheader
                val resIdDob = R.string.ingo_dob_label
                val resIdHintDob = R.string.ingo_dob_placeholder
                val resIdHintSsn = R.string.ingo_ssn_placeholder
                val resIdEnrollSsn = R.string.ingo_ssn_label
                val resIdConfirmSsn = R.string.ingo_confirm_ssn_label
                val resIdPhoneNumber = R.string.ingo_phone_label
                val resIdPhoneHint = R.string.ingo_phone_placeholder
                val resIdTermsRequired = R.string.ingo_customer_enrollment_sharing_disclaimer
                val dobErrorText = R.string.ingo_dob_error_text
                val phoneErrorText = R.string.ingo_phone_error_text

                // A Box stacks its children in order, so the progress layer and dialogs declared
                // after the Column are drawn on top of the form.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                ) {
                    // Scrolls vertically so every field and the button remain reachable when the
                    // content is taller than the space left by the scaffold padding.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        val focusRequester = remember { FocusRequester() }
                        // Used only by the phone field's Done action; it can be null, which is why
                        // that call uses a safe call.
                        val keyboardController = LocalSoftwareKeyboardController.current
                        // Moves focus down on each Next action and clears focus on the phone
                        // field's Done action.
                        val focusManager = LocalFocusManager.current

                        PrimaryText(
                            text = stringResource(id = resIdHeader),
                            style = ingoTypography.headlineSmall,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        PrimaryText(
                            text = stringResource(id = resIdSubtitle),
                            style = ingoTypography.titleLarge
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The date is typed as eight bare digits in month, day, year order to
                        // match isDobValid's pattern; DateOfBirthVisualTransform adds the
                        // delimiter only for display.
                        IngoTextInput(
                            label = stringResource(
                                id = resIdDob
                            ),
                            text = dobText,
                            supportingText = stringResource(id = dobErrorText),
                            enabled = !progressShowing.value,
                            errorCheck = { text: String?, isFocused: Boolean, isDirty: Boolean ->
                                if (text?.length ?: 0 < 8) {
                                    // Below eight digits the error shows only after the field was
                                    // edited and then lost focus. The elvis operator binds tighter
                                    // than the comparison, so a null text counts as length 0 and
                                    // takes this branch.
                                    !isFocused && isDirty
                                } else {
                                    // At full length the field must also pass isDobValid. For
                                    // example, an entry with month 13 throws in strict parsing,
                                    // isDobValid returns false, and the error appears once focus
                                    // leaves.
                                    !isFocused && isDirty && (!isDobValid(text))
                                }
                            },
                            maxLength = 8,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Next
                            ),
                            visualTransformation = DateOfBirthVisualTransform(dateOfBirthDelimiter = dobDelimiter),
                            onTextChange = {
                                val textNumeric = StringBuilder()
                                it.forEach { dobChar ->
                                    if (dobChar.isDigit()) {
                                        // Only digits are kept, so input such as "1a2b3" is stored
                                        // as "123"; the cleaned value, not the raw input, is what
                                        // validation and registerClicked see.
                                        textNumeric.append(dobChar)
                                    }
                                }
                                dobText.value = textNumeric.toString()
                                updateRegistrationEnabledButton(
                                    registerButtonEnabled = registerButtonEnabled,
                                    dobText = dobText,
                                    mobilePhoneNumberText = mobilePhoneNumberText,
                                    ssnText = ssnText,
                                    confirmSsnText = confirmSsnText
                                )
                            },
                            placeholder = stringResource(id = resIdHintDob),
                            keyboardActions = KeyboardActions(onNext = {
                                focusManager.moveFocus(
                                    focusDirection = FocusDirection.Down
                                )
                            }),
                            isPassword = true,
                            onFocusChange = { _: Boolean, _: Boolean -> }
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // The error shows only after an edit followed by loss of focus, and then
                        // only when this field has fewer than nine digits or when both fields are
                        // full and differ. A complete SSN can therefore turn red once the
                        // confirmation is finished with a different number.
                        IngoTextInput(
                            label = stringResource(id = resIdEnrollSsn),
                            text = ssnText,
                            supportingText = stringResource(
                                id = if (ssnText.value.length == 9 &&
                                    confirmSsnText.value.length == 9 &&
                                    !doSsnFieldsMatch(ssnText, confirmSsnText)
                                ) {
                                    // The mismatch message is chosen only when both fields hold
                                    // nine digits. Example: nine digits here and five in the
                                    // confirmation fall to the length message, since a partly
                                    // typed confirmation does not count as a mismatch.
                                    R.string.ingo_ssn_match_error
                                } else {
                                    R.string.ingo_ssn_length_error
                                }
                            ),
                            enabled = !progressShowing.value,
                            errorCheck = { text, isFocused, isDirty ->
                                !isFocused && isDirty && (
                                        (text.length < 9) ||
                                                (
                                                        ssnText.value.length == 9 &&
                                                                confirmSsnText.value.length == 9 &&
                                                                !doSsnFieldsMatch(ssnText, confirmSsnText)
                                                        )
                                        )
                            },
                            maxLength = 9,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Next
                            ),
                            visualTransformation = SsnVisualTransform(ssnDelimiter = ssnDelimiter),
                            onTextChange = {
                                val textNumeric = StringBuilder()
                                it.forEach { ssnChar ->
                                    if (ssnChar.isDigit()) {
                                        // Writing ssnText triggers a full-form check, which also
                                        // compares the new value with the confirmation, so
                                        // changing the first entry can disable a button that was
                                        // enabled.
                                        textNumeric.append(ssnChar)
                                    }
                                }
                                ssnText.value = textNumeric.toString()
                                updateRegistrationEnabledButton(
                                    registerButtonEnabled = registerButtonEnabled,
                                    dobText = dobText,
                                    mobilePhoneNumberText = mobilePhoneNumberText,
                                    ssnText = ssnText,
                                    confirmSsnText = confirmSsnText
                                )
                            },
                            placeholder = stringResource(id = resIdHintSsn),
                            keyboardActions = KeyboardActions(onNext = {
                                focusManager.moveFocus(
                                    focusDirection = FocusDirection.Down
                                )
                            }),
                            isPassword = true
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // Uses the same message and error rules as the SSN field, so both fields
                        // flag a mismatch at the same moment; only the state it writes differs.
                        IngoTextInput(
                            label = stringResource(id = resIdConfirmSsn),
                            text = confirmSsnText,
                            supportingText = stringResource(
                                id = if (ssnText.value.length == 9 &&
                                    confirmSsnText.value.length == 9 &&
                                    !doSsnFieldsMatch(ssnText, confirmSsnText)
                                ) {
                                    R.string.ingo_ssn_match_error
                                } else {
                                    R.string.ingo_ssn_length_error
                                }
                            ),
                            enabled = !progressShowing.value,
                            errorCheck = { text, isFocused, isDirty ->
                                !isFocused && isDirty && (
                                        (text.length < 9) ||
                                                (
                                                        ssnText.value.length == 9 &&
                                                                confirmSsnText.value.length == 9 &&
                                                                !doSsnFieldsMatch(ssnText, confirmSsnText)
                                                        )
                                        )
                            },
                            maxLength = 9,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Next
                            ),
                            visualTransformation = SsnVisualTransform(ssnDelimiter = ssnDelimiter),
                            onTextChange = {
                                val textNumeric = StringBuilder()
                                it.forEach { ssnChar ->
                                    if (ssnChar.isDigit()) {
                                        // Entering a confirmation that equals the first SSN is the
                                        // edit that can enable the button, because isFormValid
                                        // requires the two values to be equal.
                                        textNumeric.append(ssnChar)
                                    }
                                }
                                confirmSsnText.value = textNumeric.toString()
                                updateRegistrationEnabledButton(
                                    registerButtonEnabled = registerButtonEnabled,
                                    dobText = dobText,
                                    mobilePhoneNumberText = mobilePhoneNumberText,
                                    ssnText = ssnText,
                                    confirmSsnText = confirmSsnText
                                )
                            },
                            placeholder = stringResource(id = resIdHintSsn),
                            keyboardActions = KeyboardActions(onNext = {
                                focusManager.moveFocus(
                                    focusDirection = FocusDirection.Down
                                )
                            }),
                            isPassword = true
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // Ten digits is both the field's maxLength and the only length isFormValid
                        // accepts. This is the last field, so its Done action clears focus and
                        // hides the keyboard instead of moving on.
                        IngoTextInput(
                            label = stringResource(id = resIdPhoneNumber),
                            text = mobilePhoneNumberText,
                            supportingText = stringResource(id = phoneErrorText),
                            enabled = !progressShowing.value,
                            errorCheck = isEnabled@{ text, isFocused, isDirty ->
                                return@isEnabled if (text.length < 10) {
                                    (!isFocused && isDirty)
                                } else {
                                    // At ten digits the field is never shown in error, because no
                                    // check beyond length is made on the number.
                                    false
                                }
                            },
                            maxLength = 10,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            visualTransformation = PhoneVisualTransform(phoneDelimiter),
                            onTextChange = {
                                val textNumeric = StringBuilder()
                                it.forEach { phoneChar ->
                                    if (phoneChar.isDigit()) {
                                        // Same digit filter as the other fields; the stored value
                                        // is what registerClicked receives as the phone number.
                                        textNumeric.append(phoneChar)
                                    }
                                }
                                mobilePhoneNumberText.value = textNumeric.toString()
                                updateRegistrationEnabledButton(
                                    registerButtonEnabled = registerButtonEnabled,
                                    dobText = dobText,
                                    mobilePhoneNumberText = mobilePhoneNumberText,
                                    ssnText = ssnText,
                                    confirmSsnText = confirmSsnText
                                )
                            },
                            placeholder = stringResource(id = resIdPhoneHint),
                            keyboardActions = KeyboardActions(onDone = {
                                ingoLogging.d("Trying to close keyboard")

                                focusManager.clearFocus()
                                keyboardController?.hide()
                            }),
                            isPassword = true
                        )

                        Spacer(modifier = Modifier.weight(1f))
                        Spacer(modifier = Modifier.height(8.dp))
                        PrimaryText(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 0.dp),
                            text = stringResource(id = resIdTermsRequired),
                            style = ingoTypography.bodySmall,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The click lambda is remembered per state object rather than per value
                        // and reads .value when pressed, so it always sends the current digits.
                        // The confirmation is not sent, because the button can be enabled only
                        // while it equals the SSN. The button stays disabled while progress shows,
                        // which blocks a second submission during a request.
                        MajorButton(
                            text = stringResource(id = R.string.ingo_sdk_enroll),
                            onClick = remember(
                                this@CustomerEnrollmentViewProvider,
                                dobText,
                                ssnText,
                                mobilePhoneNumberText
                            ) {
                                {
                                    registerClicked(
                                        dobText.value,
                                        ssnText.value,
                                        mobilePhoneNumberText.value
                                    )
                                }
                            },
                            enabled = registerButtonEnabled.value && !progressShowing.value
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        LegalDisclaimer()
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    // While progressShowing is true, this full-size layer covers the form with the
                    // theme background. Its clickable has no indication and does nothing, so it
                    // consumes taps and nothing underneath can be reached.
                    AnimatedVisibility(visible = progressShowing.value) {
                        val mutableInteractionSource = remember {
                            /* Disable Clicks for Progress */
                            MutableInteractionSource()
                        }
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight()
                                .background(Color(android.graphics.Color.parseColor(currentTheme().backgroundColor)))
                                .clickable(
                                    interactionSource = mutableInteractionSource, indication = null
                                ) { },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            IngoCircularProgressIndicator()
                        }
                    }

                    // Shown while the caller's flag is true. Every way out (dismissing outside the
                    // dialog, the dismiss button, the confirm button) sets that flag to false, and
                    // the two buttons also reset registerIsClicked.
                    if (showLocationDeniedDialog.value) {
                        LocationDeniedDialog(
                            onDismissRequest = remember(this@CustomerEnrollmentViewProvider) {
                                { showLocationDeniedDialog.value = false }
                            },
                            dismissOnClick = remember(registerIsClicked, this@CustomerEnrollmentViewProvider) {
                                {
                                    registerIsClicked.value = false
                                    showLocationDeniedDialog.value = false
                                }
                            },
                            confirmOnClick = remember(registerIsClicked, this@CustomerEnrollmentViewProvider) {
                                {
                                    registerIsClicked.value = false
                                    showLocationDeniedDialog.value = false
                                    // The flag is cleared before openAppSettings runs, so the
                                    // dialog is not drawn on the next recomposition.
                                    openAppSettings()
                                }
                            })
                    }

                    // Follows the same pattern as the denied dialog, except that confirming asks
                    // for the permission again instead of opening settings.
                    if (showLocationRationaleDialog.value) {
                        LocationRationaleDialog(
                            onDismissRequest = remember(this@CustomerEnrollmentViewProvider) {
                                { showLocationRationaleDialog.value = false }
                            },
                            dismissOnClick = remember(registerIsClicked, this@CustomerEnrollmentViewProvider) {
                                {
                                    registerIsClicked.value = false
                                    showLocationRationaleDialog.value = false
                                }
                            },
                            confirmOnClick = remember(registerIsClicked, this@CustomerEnrollmentViewProvider) {
                                {
                                    registerIsClicked.value = false
                                    showLocationRationaleDialog.value = false
                                    ingoLogging.d("LAUNCHING PERMISSION REQUEST")
                                    // The only place in this class where launchPermissionRequest
                                    // is called; it runs after the rationale flag is cleared.
                                    launchPermissionRequest.invoke()
                                }
                            }
                        )
                    }
                    // Shown whenever failure is non-null, with default title and text used when
                    // the failure lacks them. This code never sets failure to null, so the dialog
                    // stays until failure's owner or the passed actions clear it.
                    failure.value?.let {
                        // retryAction.value may be null. The remembered fallback is used only when
                        // failureAction is null; it resets registerIsClicked and logs.
                        IngoAlertDialog(
                            title = it.errorTitle ?: stringResource(id = R.string.ingo_default_error_title),
                            text = it.errorString ?: stringResource(id = R.string.ingo_default_error_text),
                            confirmButtonText = stringResource(id = R.string.ingo_retry),
                            onConfirmClick = retryAction.value,
                            dismissButtonText = stringResource(id = R.string.ingo_dismiss),
                            dismissOnClick = failureAction.value
                                ?: remember(
                                    registerIsClicked
                                ) {
                                    {
                                        registerIsClicked.value = false
                                        ingoLogging.d("Dismiss Action Clicked But Empty")
                                    }
                                }
                        )
                    }
                }
            }
        }
    }

    // Returns true only for an MMddyyyy string that names a real calendar day strictly after the
    // fixed lower bound and strictly before the moment exactly 18 years ago. Callers pass only
    // eight-digit input. The parsed date is at midnight while the cutoff keeps the current time of
    // day, so someone turning 18 today passes. Null returns false, and any parse failure is logged
    // and returns false.
    private fun isDobValid(input: String?): Boolean {
        if (input == null) return false
        return try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between calls or threads.
            val format = SimpleDateFormat("MMddyyyy", Locale.US)
            // Strict parsing throws on out-of-range fields instead of rolling them over; lenient
            // parsing would turn day 32 into a day of the following month.
            format.isLenient = false
            val inputDate = format.parse(input)
            val minimumAgeDate = Calendar.getInstance(Locale.US).apply {
                // Subtracts 18 from the year and keeps the month, day and time of day, giving the
                // latest birth moment that still counts as an adult.
                this.set(Calendar.YEAR, this.get(Calendar.YEAR) - 18)
            }.time
            // The lower bound is parsed with the same formatter; after() is strict, so an entry
            // equal to the bound itself is rejected.
            val minimumDate = format.parse("01011899")
            inputDate.after(minimumDate) && inputDate.before(minimumAgeDate)
        } catch (throwable: Throwable) {
            // Catches Throwable, so a ParseException or any other error during parsing ends as
            // false rather than crashing the composition.
            ingoLogging.e("Error parsing Date of Birth", exception = throwable)
            false
        }
    }

    // True only when both entries are identical and nine characters long; two empty strings
    // therefore do not count as a match.
    private fun doSsnFieldsMatch(
        ssnText: MutableState<String>,
        confirmSsnText: MutableState<String>
    ): Boolean {
        return ssnText.value == confirmSsnText.value &&
                ssnText.value.length == 9
    }

    // Writing the shared state recomposes only what reads it, here the enroll button's enabled
    // flag.
    private fun updateRegistrationEnabledButton(
        registerButtonEnabled: MutableState<Boolean>,
        dobText: MutableState<String>,
        mobilePhoneNumberText: MutableState<String>,
        ssnText: MutableState<String>,
        confirmSsnText: MutableState<String>
    ) {
        registerButtonEnabled.value =
            isFormValid(dobText, mobilePhoneNumberText, ssnText, confirmSsnText)
    }

    // Length checks come first, and && short-circuits, so isDobValid parses only a complete
    // eight-digit date. Example: eight date digits with a nine-digit phone returns false without
    // parsing the date. True requires an eight-digit date, a ten-digit phone, two equal nine-digit
    // SSN entries and a date that passes isDobValid.
    private fun isFormValid(
        dobText: MutableState<String>,
        mobilePhoneNumberText: MutableState<String>,
        ssnText: MutableState<String>,
        confirmSsnText: MutableState<String>
    ): Boolean =
        dobText.value.length == 8 && mobilePhoneNumberText.value.length == 10 && ssnText.value.length == 9 &&
                confirmSsnText.value.length == 9 && ssnText.value == confirmSsnText.value && isDobValid(
            dobText.value
        )
}
