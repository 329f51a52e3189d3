/*
 * Builds the confirm-transaction-details screen as a Compose Scaffold whose top bar and body are
 * driven by state the caller owns. The caller passes in MutableState holders for failures, promo
 * code results and progress flags, along with click callbacks. View reads these and forwards them,
 * together with sheet, text and click state it remembers itself, to bodyContent. Changes in promo
 * sheet visibility are reported back through a callback, and isInvalidPromoCodeErrorResponse
 * checks the shared failure state for an invalid promo code error.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.core.graphics.toColorInt
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.kotlin.common.constants.FundsTiming
import com.renvilio.sdk.kotlin.common.constants.InMinutesFundsTiming
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.InvalidPromoCodeResponse
import com.renvilio.sdk.kotlin.common.features.add_promo_code.model.AddPromoCodeResponse
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlinx.coroutines.flow.drop

/**
 * Holds the inputs and callbacks for the screen; launchPermissionRequest defaults to a no-op and
 * promoCodeEntryEnabled defaults to true.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class ConfirmTransactionDetailsViewProvider(
    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>,
    internal val navigationClicked: () -> Unit,
    internal val nextClicked: () -> Unit,
    internal val moreMenuClicked: () -> Unit,
    internal val confirmAmountResponse: ConfirmAmountResponse,
    internal val fundsTimingSelection: FundsTiming,
    internal val accountNickname: String,
    internal val applyPromoCode: (promoCode: String) -> Unit,
    internal val promoCodeResponse: MutableState<Pair<String, AddPromoCodeResponse>?>,
    internal val promoProgressShowing: MutableState<Boolean>,
    internal val showLocationDeniedDialog: MutableState<Boolean>,
    internal val showLocationRationaleDialog: MutableState<Boolean>,
    internal val launchPermissionRequest: () -> Unit = {},
    internal val submitProgressShowing: MutableState<Boolean>,
    internal val promoCodeEntryEnabled: Boolean = true,
    internal val promoCodeSheetVisibilityChanged: (showing: Boolean) -> Unit,
) : IngoSdkComposables() {

    @Composable
    fun View() {
        // Uses rememberSaveable, so this flag survives activity recreation; it is passed to
        // bodyContent as its last, positional argument.
        val uploadIsClicked = rememberSaveable { mutableStateOf(false) }
        val keyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        val coroutineScope = rememberCoroutineScope()

        // With skipPartiallyExpanded set, the sheet moves directly between hidden and fully
        // expanded.
        val sheetState: SheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Plain remember, unlike uploadIsClicked, so this flag resets to false when the activity
        // is recreated.
        val showSheet: MutableState<Boolean> = remember { mutableStateOf(false) }

        // Recomputed on every recomposition: an InMinutesFundsTiming selection picks
        // inMinutesFees, and any other FundsTiming falls back to inDaysFees.
        val selectedFeeConfiguration =
            if (fundsTimingSelection is InMinutesFundsTiming) confirmAmountResponse.inMinutesFees
            else confirmAmountResponse.inDaysFees

        // Promo code input starts empty and is not saved across activity recreation.
        val promotionCodeText = remember { mutableStateOf("") }

        // Reports sheet visibility changes, skipping the initial value
        LaunchedEffect(sheetState) {
            // snapshotFlow emits the current visibility first, which drop(1) discards; collection
            // runs until the effect leaves composition or sheetState changes identity.
            snapshotFlow { sheetState.isVisible }
                .drop(1)
                .collect { showing ->
                    promoCodeSheetVisibilityChanged(showing)
                }

        }

        // The lookup is keyed by the class object, and the hard cast throws if the entry is absent
        // or has another type, so a delegate must be registered before View runs.
        val appCompatDelegate = ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate

        IngoSdkMaterialTheme (
            appCompatDelegate,
        ) {
            // The theme color is a string; toColorInt parses it and throws
            // IllegalArgumentException if the string is not a recognised color.
            val backgroundColor = currentTheme().backgroundColor
            Scaffold (
                topBar = {
                    if (!submitProgressShowing.value) {
                        // The top bar is omitted entirely while a submit is in progress, so
                        // navigation and the more menu cannot be tapped during that time.
                        TopAppBar(
                            navigationOnClick = navigationClicked,
                            actions = moreMenuClicked
                        )
                    }
                },
                containerColor = Color(backgroundColor.toColorInt()),
                content = { innerPadding ->
                    bodyContent(
                        innerPadding = innerPadding,
                        viewProvider = this@ConfirmTransactionDetailsViewProvider,
                        selectedFeeConfiguration = selectedFeeConfiguration,
                        coroutineScope = coroutineScope,
                        sheetState = sheetState,
                        showSheet = showSheet,
                        promotionCodeText = promotionCodeText,
                        focusManager = focusManager,
                        keyboardController = keyboardController,
                        uploadIsClicked
                    )
                }
            )
        }
    }

    // Returns true only for an ApiFailure whose error response is an InvalidPromoCodeResponse; a
    // null failure or any other failure type yields false.
    internal fun isInvalidPromoCodeErrorResponse(): Boolean {
        // Reading the value into a local val enables the smart cast, because the delegated state
        // property cannot be smart-cast directly.
        when (val failure = failure.value) {
            is ApiFailure -> {
                return failure.apiErrorThrowable.errorResponse is InvalidPromoCodeResponse
            }
            else -> return false
        }
    }
}
