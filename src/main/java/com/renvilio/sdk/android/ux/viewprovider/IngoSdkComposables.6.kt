package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color as AndroidColor
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.IngoTypography

open class IngoSdkComposables : IngoComposable() {
    /**
     * Outlined text field themed from currentTheme(). It turns errors on and shows supportingText
     * whenever errorCheck(text, focused, attempts >= 3) returns true.
     */
    @Composable
    fun IngoTextInput(
        label: String = "",
        text: MutableState<String>,
        supportingText: String = "",
        labelStyle: TextStyle = IngoTypography.bodyLarge,
        textStyle: TextStyle = LocalTextStyle.current.copy(
            color = Color(AndroidColor.parseColor(currentTheme().primaryColor))
        ),
        enabled: Boolean = true,
        errorCheck: (String, Boolean, Boolean) -> Boolean = { _, _, _ -> false },
        singleLine: Boolean = true,
        maxLength: Int = Int.MAX_VALUE,
        keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
        visualTransformation: VisualTransformation = VisualTransformation.None,
        onTextChange: (String) -> Unit = {},
        placeholder: String = "",
        keyboardActions: KeyboardActions = KeyboardActions {},
        isPassword: Boolean = false,
        onFocusChange: (Boolean, Boolean) -> Unit = { _, _ -> },
        focusRequester: FocusRequester = FocusRequester()
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Saved state, so the focus count and focus flag survive recreation of the activity.
            var attempts = rememberSaveable { mutableStateOf(0) }
            val currentFocus = rememberSaveable { mutableStateOf(false) }

            val modifier =
                Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focusState ->
                        currentFocus.value = focusState.hasFocus || focusState.isFocused
                        // Counts every focus callback, so each gain and each loss of focus adds
                        // one. After three callbacks, errorCheck's third argument becomes true.
                        attempts.value++
                        onFocusChange(
                            focusState.hasFocus,
                        focusState.isFocused
                    )
                }
                .focusRequester(focusRequester)

            val error = errorCheck(text.value, currentFocus.value, (attempts.value >= 3))

            val currentTheme = this.currentTheme()

            // parseColor throws IllegalArgumentException when the theme holds an unparseable
            // colour string.
            val errorColor = Color(AndroidColor.parseColor(currentTheme.alertColor))

            val primaryColor = Color(AndroidColor.parseColor(currentTheme.primaryColor))

            val customColors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = primaryColor,
                cursorColor = primaryColor,
                errorCursorColor = errorColor,
                focusedBorderColor = primaryColor,
                unfocusedBorderColor = primaryColor,
                disabledBorderColor = primaryColor,
                errorBorderColor = errorColor
            )

            // Masks a password only while the field is unfocused. While editing, the caller's
            // visualTransformation applies instead, so the typed text stays readable.
            val modifiedVisualTransformation =
                if (isPassword && !currentFocus.value) PasswordVisualTransformation() else visualTransformation

            OutlinedTextField(
                value = text.value,
                onValueChange = {
                    if (it.length <= maxLength) text.value = it
                    onTextChange(text.value)
                },
                modifier = modifier,
                enabled = enabled,
                textStyle = textStyle,
                label = { Text(label, style = labelStyle) },
                placeholder = { PrimaryText(placeholder) },
                isError = error,
                visualTransformation = modifiedVisualTransformation,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = singleLine,
                maxLines = if (singleLine) 1 else Int.MAX_VALUE,
                colors = customColors
            )

            // errorCheck runs a second time with the same arguments as the isError check. It
            // should return the same result both times, or the border colour and the supporting
            // text can disagree.
            AnimatedVisibility(visible = errorCheck(text.value, currentFocus.value, (attempts.value >= 3))) {
                PrimaryText(supportingText)
            }
        }
    }
}
