/*
 * Renders the promo-code form: a text field bound to caller-owned state and an apply button that
 * passes the current text to the provider's applyPromoCode. The field's error state and message
 * come from the provider's failure, and only when isInvalidPromoCodeErrorResponse holds. Editing
 * the text clears that failure. While promoProgressShowing is true, the field is disabled and the
 * button shows loading.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.ingoLogging

import com.renvilio.sdk.android.ux.R

/**
 * promotionCodeText is owned by the caller, so typed text survives recomposition of this content
 * and is what the button submits.
 */
internal class ConfirmPromoCodeContent(
    val provider : ConfirmTransactionDetailsViewProvider,
    private val promotionCodeText: MutableState<String>,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // supportingText is the failure's errorString only for an invalid-promo error, falling
            // back to "" if either is null. errorCheck ignores its three arguments and uses the
            // same provider check, so the error styling and the message appear and clear together.
            provider.IngoTextInput(
                label = stringResource(R.string.ingo_promotion_code),
                text = promotionCodeText,
                supportingText = if (!provider.isInvalidPromoCodeErrorResponse()) "" else provider.failure.value?.errorString ?: "",
                enabled = !provider.promoProgressShowing.value,
                errorCheck = { _, _, _ ->
                    provider.isInvalidPromoCodeErrorResponse()
                },
                keyboardOptions = KeyboardOptions.Default.copy(
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = {
                    ingoLogging.d("Trying to close keyboard")
                    focusManager.clearFocus()
                    keyboardController?.hide()
                }),
                onTextChange = { newPromoCodeString ->
                    promotionCodeText.value = newPromoCodeString
                    if (provider.isInvalidPromoCodeErrorResponse()) {
                        // Reset any error messages when a user modifies the promo code (e.g. previously flagged as invalid)
                        provider.failure.value = null
                    }
                }
            )
            Spacer(modifier = Modifier.height(24.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The button is enabled only for non-blank text with no request running: "   "
                // disables it, while "SAVE10" enables it until loading starts. The text is passed
                // untrimmed.
                provider.MajorButton(
                    text = stringResource(R.string.ingo_apply_code),
                    onClick = {
                        provider.applyPromoCode.invoke(promotionCodeText.value)
                    },
                    enabled = promotionCodeText.value.isNotBlank() && !provider.promoProgressShowing.value,
                    loading = provider.promoProgressShowing.value,
                )
            }
        }
    }
}
