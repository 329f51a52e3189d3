/*
 * Renders the confirm-transaction screen as one Compose tree: a scrolling summary of speed, check
 * amount, fee, optional promo credit, total and destination account, then a Confirm button and
 * legal text, with a promo-code bottom sheet, a submit progress overlay and several dialogs
 * layered on top. Every figure comes from the view provider and the chosen fee configuration, and
 * the promo response decides which of them is shown. Sheet visibility is shared through the
 * showSheet MutableState, which is read and written by the button, the sheet's dismiss handler,
 * the helpers at the end and the promo-response side effect. The SheetState is driven by
 * coroutines on the given scope, so hiding finishes before the flag changes.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.constants.InMinutesFundsTiming
import com.renvilio.sdk.kotlin.common.core.IngoDispatchers
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.TransactionFeeConfiguration
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.ingoLogging
import com.renvilio.sdk.kotlin.ux.textmachine.AmountInputTextMachine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds everything the screen needs so that invoke can render it. All mutable inputs are
 * caller-owned MutableStates, so writes made here, such as closing the sheet or clearing
 * uploadIsClicked, are seen by the caller and trigger recomposition wherever they are read.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class ConfirmTransactionDetailsContent(
  private val provider: ConfirmTransactionDetailsViewProvider,
  private val selectedFeeConfiguration: TransactionFeeConfiguration,
  private val coroutineScope: CoroutineScope,
  private val sheetState: SheetState,
  private val showSheet: MutableState<Boolean>,
  private val promotionCodeText: MutableState<String>,
  private val focusManager: FocusManager,
  private val keyboardController: SoftwareKeyboardController?,
  private val uploadIsClicked: MutableState<Boolean>
) {
  /**
   * Builds the full screen inside the scaffold's padding. Children of the outer Box are drawn in
   * declaration order, so the sheet, progress overlay and dialogs declared after the main column
   * appear above it.
   */
  @Composable
  operator fun invoke(padding: PaddingValues) {
    Box(modifier = Modifier
      .fillMaxSize()
      .padding(padding),
      contentAlignment =
      Alignment.TopStart) {
      Column(modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // The inner column takes all height left over after the disclaimer and scrolls on its own,
        // so the legal text below stays in place however long the summary gets.
        Column(modifier = Modifier
          .weight(1f)
          .verticalScroll(rememberScrollState()),
          horizontalAlignment = Alignment.CenterHorizontally) {
          Column(modifier = Modifier.padding(horizontal = 16.dp,
            vertical = 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            provider.PrimaryText(modifier = Modifier.fillMaxWidth(),
              text = stringResource(R.string.ingo_confirm_transaction_details_title),
              style = ingoTypography.headlineSmall,
              textAlign = TextAlign.Left)
            Spacer(modifier = Modifier.height(16.dp))
            provider.PrimaryText(text = stringResource(R.string.ingo_check_summary),
              fontWeight = FontWeight.Bold)
            provider.PrimaryText(text = stringResource(R.string.ingo_pending_approval),
              style = ingoTypography.titleSmall)
            Spacer(modifier = Modifier.height(16.dp))
            // Label and value split the row evenly at 0.5 weight each, and the same split is used
            // by every summary row so the columns line up.
            Row(horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.Top) {
              provider.PrimaryText(modifier = Modifier.weight(.5f),
                text = stringResource(R.string.ingo_speed),
                fontWeight = FontWeight.Bold)
              Column(modifier = Modifier.weight(.5f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End) {
                provider.PrimaryText(text = selectedFeeConfiguration.fundsTimingTitle,
                  textAlign = TextAlign.End)
                provider.PrimaryText(text = selectedFeeConfiguration.formattedExpectedFundDate,
                  textAlign = TextAlign.End)
              }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Thin divider coloured from the theme's tertiary colour string;
            // android.graphics.Color.parseColor throws IllegalArgumentException if that string
            // cannot be parsed, which would break composition.
            Spacer(modifier = Modifier
              .height(
                1.dp)
              .fillMaxWidth()
              .background(
                Color(android.graphics.Color.parseColor(provider.currentTheme().tertiaryColor))))
            Spacer(modifier = Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.Top) {
              provider.PrimaryText(modifier = Modifier.weight(.5f),
                text = stringResource(R.string.ingo_check_amount),
                fontWeight = FontWeight.Bold)
              // Chooses the check amount source: with no promo response it is
              // confirmAmountResponse.checkAmountInCents; with one, it is the in-minutes or
              // in-days promo info matching the selected timing, falling back to an empty string
              // when a field is null. All three paths pass cents as a string to the formatter.
              provider.PrimaryText(modifier = Modifier.weight(.5f),
                text = AmountInputTextMachine(if (provider.promoCodeResponse.value == null) {
                  provider.confirmAmountResponse.checkAmountInCents.toString()
                } else {
                  if (provider.fundsTimingSelection is InMinutesFundsTiming) {
                    provider.promoCodeResponse.value?.second?.inMinutesPromoCodeInfo?.checkAmountInCents?.toString()
                        ?: ""
                  } else {
                    provider.promoCodeResponse.value?.second?.inDaysPromoCodeInfo?.checkAmountInCents?.toString()
                        ?: ""
                  }
                }).formattedTextString,
                textAlign = TextAlign.End)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.Top) {
              provider.PrimaryText(modifier = Modifier.weight(.5f),
                text = stringResource(R.string.ingo_fee),
                fontWeight = FontWeight.Bold)
              // Without a promo the preformatted fee is shown, prefixed with "- " only for
              // in-minutes timing; for example a formattedFeeAmount of "$2.00" reads "- $2.00" for
              // in-minutes and "$2.00" for in-days.
              if (provider.promoCodeResponse.value == null) {
                val formattedFeeAmount = selectedFeeConfiguration.formattedFeeAmount
                provider.PrimaryText(modifier = Modifier.weight(.5f),
                  text = if (provider.fundsTimingSelection is InMinutesFundsTiming) {
                    "- ${formattedFeeAmount}"
                  } else {
                    formattedFeeAmount
                  },
                  textAlign = TextAlign.End)
              } else {
                // With a promo applied, the fee is taken from the promo info for the selected
                // timing instead of the fee configuration, using the same "- " rule for in-minutes
                // timing.
                provider.promoCodeResponse.value?.let {
                  provider.PrimaryText(modifier = Modifier.weight(.5f),
                    text = if (provider.fundsTimingSelection is InMinutesFundsTiming) {
                      "- ${
                        AmountInputTextMachine(
                          it.second.inMinutesPromoCodeInfo.feeAmountInCents.toString()).formattedTextString
                      }"
                    } else {
                      AmountInputTextMachine(
                        it.second.inDaysPromoCodeInfo.feeAmountInCents.toString()).formattedTextString
                    },
                    textAlign = TextAlign.End)
                }
              }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The promotion row exists only while a promo response is held; its amount is the
            // promo credit for the selected timing, shown with a "+ " prefix.
            if (provider.promoCodeResponse.value != null) {
              Row(horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                provider.PrimaryText(modifier = Modifier.weight(.5f),
                  text = stringResource(R.string.ingo_promotion_code),
                  fontWeight = FontWeight.Bold)
                provider.PrimaryText(modifier = Modifier.weight(.5f),
                  text = "+ ${
                    AmountInputTextMachine(
                      if (provider.fundsTimingSelection is InMinutesFundsTiming) {
                        provider.promoCodeResponse.value?.second?.inMinutesPromoCodeInfo?.promoAmountInCents?.toString()
                            ?: ""
                      } else {
                        provider.promoCodeResponse.value?.second?.inDaysPromoCodeInfo?.promoAmountInCents?.toString()
                            ?: ""
                      }).formattedTextString
                  }",
                  textAlign = TextAlign.End)
              }
              Spacer(modifier = Modifier.height(8.dp))
            }
            Row(horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.Top) {
              // Total uses totalAmountMinusFeesInCents from the fee configuration when no promo
              // applies, otherwise loadAmountInCents from the promo info matching the timing.
              provider.SecondaryText(text = stringResource(R.string.ingo_total_funds),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(.5f))
              provider.SecondaryText(text = AmountInputTextMachine(if (provider.promoCodeResponse.value == null) {
                selectedFeeConfiguration.totalAmountMinusFeesInCents.toString()
              } else {
                if (provider.fundsTimingSelection is InMinutesFundsTiming) {
                  provider.promoCodeResponse.value?.second?.inMinutesPromoCodeInfo?.loadAmountInCents?.toString()
                      ?: ""
                } else {
                  provider.promoCodeResponse.value?.second?.inDaysPromoCodeInfo?.loadAmountInCents?.toString()
                      ?: ""
                }
              }).formattedTextString,
                modifier = Modifier.weight(.5f),
                textAlign = TextAlign.End)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Spacer(modifier = Modifier
              .height(
                1.dp)
              .fillMaxWidth()
              .background(
                Color(android.graphics.Color.parseColor(provider.currentTheme().tertiaryColor))))
            Spacer(modifier = Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.Top) {
              provider.PrimaryText(modifier = Modifier.weight(.5f),
                text = stringResource(R.string.ingo_add_money_to),
                fontWeight = FontWeight.Bold)
              provider.PrimaryText(modifier = Modifier.weight(.5f),
                text = provider.accountNickname,
                textAlign = TextAlign.End)
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The add-promo button appears only when promo entry is enabled and no code has been
            // applied yet, so it disappears once a response arrives.
            if (provider.promoCodeEntryEnabled && provider.promoCodeResponse.value == null) {
              Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                // First awaits the sheet hide, then sets showSheet to true in invokeOnCompletion,
                // which runs when the job completes for any reason, including cancellation or
                // failure, so the sheet is still requested to open.
                provider.TertiaryButton(text = stringResource(R.string.ingo_add_promo_code), onClick = {
                  coroutineScope
                      .launch {
                        hideSheetAction(sheetState)
                      }
                      .invokeOnCompletion { setSheetShown(showSheet, true) }
                })
              }
            }
          }
          // A flexible spacer pushes the Confirm button to the bottom of the scroll column when
          // the summary is shorter than the screen.
          Spacer(modifier = Modifier.weight(1f))
          Spacer(modifier = Modifier.height(16.dp))
          // Confirm is disabled while submit progress shows, so it cannot be tapped again during a
          // submission in flight.
          provider.MajorButton(text = stringResource(R.string.ingo_confirm),
            onClick = provider.nextClicked,
            enabled = !provider.submitProgressShowing.value)
        }
        // Spacing and disclaimer sit outside the weighted scroll column, so they are always
        // visible under it.
        Spacer(modifier = Modifier.height(16.dp))
        provider.LegalDisclaimer()
        Spacer(modifier = Modifier.height(16.dp))
      }

      // The sheet is composed only while showSheet is true; a swipe or outside tap calls
      // onDismissRequest, which clears the flag and removes it.
      if (isSheetShown(showSheet)) {
        ModalBottomSheet(onDismissRequest = {
          setSheetShown(showSheet, false)
          ingoLogging.d("DISMISS REQUEST")
        },
          modifier = Modifier.statusBarsPadding(),
          containerColor = Color(android.graphics.Color.parseColor(
            provider.currentTheme().backgroundColor)),
          dragHandle = {
            sheetDragHandle(provider, coroutineScope, sheetState, showSheet)
          },
          content = {
            sheetContent(provider, promotionCodeText, focusManager, keyboardController)
          })
      }

      // Remembered so the interaction source keeps the same instance across recompositions while
      // passed to the progress overlay.
      val source = remember { MutableInteractionSource() }
      // Progress overlay fades in and out with submitProgressShowing rather than appearing
      // abruptly.
      AnimatedVisibility(provider.submitProgressShowing.value) {
        submitProgressContent(provider, source)
      }


      // Of the three callbacks, the first only closes the dialog; the second and third also reset
      // uploadIsClicked so the caller's upload flow can start again.
      if (provider.showLocationDeniedDialog.value) {
        ingoLogging.d("showLocationDeniedDialog ${provider.showLocationDeniedDialog.value}")
        provider.LocationDeniedDialog({
          // dismisses dialog
          provider.showLocationDeniedDialog.value = false
        }, {
          uploadIsClicked.value = false
          provider.showLocationDeniedDialog.value = false
        }, {
          // dismisses dialog
          uploadIsClicked.value = false
          provider.showLocationDeniedDialog.value = false
        })
      }

      if (provider.showLocationRationaleDialog.value) {
        ingoLogging.d("showLocationRationaleDialog ${provider.showLocationRationaleDialog.value}")
        // The first callback closes the dialog and then starts the permission request; the other
        // two close it and reset uploadIsClicked without asking for permission.
        provider.LocationRationaleDialog({
          // dismisses dialog
          provider.showLocationRationaleDialog.value = false
          ingoLogging.d("LAUNCHING PERMISSION REQUEST")
          provider.launchPermissionRequest()
        }, {
          uploadIsClicked.value = false
          provider.showLocationRationaleDialog.value = false
        }, {
          // dismisses dialog
          uploadIsClicked.value = false
          provider.showLocationRationaleDialog.value = false
        })
      }

      // Invalid promo code failures are shown under the promo field, not in this alert.
      if (!provider.isInvalidPromoCodeErrorResponse()) {
        // Shows the provider's current failure with its action and retry handlers.
        provider.FailureDialog(provider.failure, provider.failureAction, provider.retryAction)
      }

      // take UI-bound action based on promo code response
      provider.promoCodeResponse.value?.let {
        // SideEffect runs after every successful composition while a promo response is held, so
        // each pass launches the close again; the launch uses the main dispatcher from application
        // state, and the cast throws ClassCastException if that entry is not IngoDispatchers.
        SideEffect {
          coroutineScope.launch(
            (ingoApplicationState[IngoDispatchers::class] as IngoDispatchers).mainDispatcher) {
            showSheetAction(sheetState, keyboardController, showSheet)
          }
        }
      }
    }
  }
}

/**
 * Creates a new content object on each call and invokes it at once; the object keeps no state
 * beyond its constructor arguments, so recreating it on recomposition loses nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun bodyContent(
  innerPadding: PaddingValues,
  viewProvider: ConfirmTransactionDetailsViewProvider,
  selectedFeeConfiguration: TransactionFeeConfiguration,
  coroutineScope: CoroutineScope,
  sheetState: SheetState,
  showSheet: MutableState<Boolean>,
  promotionCodeText: MutableState<String>,
  focusManager: FocusManager,
  keyboardController: SoftwareKeyboardController?,
  uploadIsClicked: MutableState<Boolean>
) = ConfirmTransactionDetailsContent(viewProvider, selectedFeeConfiguration, coroutineScope, sheetState, showSheet,
  promotionCodeText, focusManager, keyboardController, uploadIsClicked)(innerPadding)

/**
 * Suspends until HideSheetAction finishes hiding the sheet, letting callers order later steps
 * after the hide.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideSheetAction(sheetState: SheetState) = HideSheetAction(sheetState)()

/**
 * Writing the state schedules recomposition of every composable that read showSheet, such as the
 * sheet condition in invoke.
 */
internal fun setSheetShown(showSheet: MutableState<Boolean>, shown: Boolean) {
  showSheet.value = shown
}

/**
 * Reading the value during composition subscribes the caller, so the sheet appears or disappears
 * as the flag changes.
 */
internal fun isSheetShown(showSheet: MutableState<Boolean>): Boolean = showSheet.value

/** The promo-code sheet's top bar: its title and the close button. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun sheetDragHandle(provider: ConfirmTransactionDetailsViewProvider, scope: CoroutineScope, sheetState: SheetState, showSheet: MutableState<Boolean>) =
  SheetTopAppBar(provider, stringResource(R.string.ingo_add_promo_code), scope, sheetState, showSheet).invoke()

/**
 * Declared on ColumnScope because ModalBottomSheet's content lambda has that receiver; delegates
 * to ConfirmPromoCodeContent with the shared text state.
 */
@Composable
internal fun ColumnScope.sheetContent(
  provider: ConfirmTransactionDetailsViewProvider,
  text: MutableState<String>,
  focusManager: FocusManager,
  keyboardController: SoftwareKeyboardController?
) = with(ConfirmPromoCodeContent(provider, text, focusManager, keyboardController)) { Content() }

/**
 * Declared on AnimatedVisibilityScope to match AnimatedVisibility's content receiver, so
 * ConfirmProgressContent can use that scope.
 */
@Composable
internal fun AnimatedVisibilityScope.submitProgressContent(provider: ConfirmTransactionDetailsViewProvider, source: MutableInteractionSource) =
  with(ConfirmProgressContent(provider, source)) { Content() }

/** Closes the promo-code sheet once a code was applied. */
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun showSheetAction(sheetState: SheetState, keyboardController: SoftwareKeyboardController?, showSheet: MutableState<Boolean>) {
  // Keyboard is hidden first; sheetState.hide suspends until the sheet is hidden, and only then is
  // the flag cleared, so the sheet is not removed from composition mid-animation. If the coroutine
  // is cancelled during hide, the flag stays true.
  keyboardController?.hide()
  sheetState.hide()
  showSheet.value = false
}
