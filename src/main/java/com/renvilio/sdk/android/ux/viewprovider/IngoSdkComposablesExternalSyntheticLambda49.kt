package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Holds the arguments of one text input call. Invoking it passes all of them unchanged to
 * restartTextInput.
 */
class IngoSdkComposablesExternalSyntheticLambda49(
    val composables: IngoSdkComposables,
    val value: String,
    val state: MutableState<*>,
    val label: String,
    val textStyle: TextStyle,
    val labelStyle: TextStyle,
    val firstFlag: Boolean,
    val leadingContent: Function3<*, *, *, *>,
    val secondFlag: Boolean,
    val number: Int,
    val keyboardOptions: KeyboardOptions,
    val visualTransformation: VisualTransformation,
    val onValueChange: Function1<*, *>,
    val errorText: String,
    val keyboardActions: KeyboardActions,
    val thirdFlag: Boolean,
    val trailingContent: Function2<*, *, *>,
    val focusRequester: FocusRequester,
    val value1: Int,
    val value2: Int,
    val value3: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The two untyped arguments are cast to Composer and Int. A null passes through as null, and
     * any other type throws ClassCastException.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return IngoSdkComposables.restartTextInput(composables, value, state, label, textStyle, labelStyle, firstFlag, leadingContent, secondFlag, number, keyboardOptions, visualTransformation, onValueChange, errorText, keyboardActions, thirdFlag, trailingContent, focusRequester, value1, value2, value3, obj as Composer?, obj2 as Int?)
    }
}
