/*
 * Draws a Compose screen where the user captures the front and back images of a check, sees a
 * progress bar, opens a fee sheet, answers location permission dialogs and sees failure alerts.
 * The caller owns the screen state through MutableState holders: `progressShowing`, the two image
 * bitmaps, the dialog flags and the failure triple. This code reads those holders and reports taps
 * back through the callback parameters. The class renders the layout and shares its composables
 * with the top-level helpers below. The helpers take the provider as a parameter so the sheet
 * content, drag handle and progress overlay can be built outside `View()`. `View()` starts
 * `sheetStateEffect` once per sheet state.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetState
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.ingoLogging

import kotlin.math.floor

/**
 * Screen provider built from caller-owned state. `progressShowing` hides the top bar, disables
 * both image tiles and the Next button, and shows the overlay. The image holders drive both the
 * progress bar and whether Next is enabled.
 */
@OptIn(ExperimentalMaterial3Api::class)
class CaptureCheckImagesViewProvider(
    private val progressShowing: MutableState<Boolean>,
    private val navigationBackClicked: () -> Unit,
    private val isFromAccountSelection: Boolean,
    private val moreClicked: () -> Unit,
    private val frontImageClicked: () -> Unit,
    private val backImageClicked: () -> Unit,
    private val nextClicked: () -> Unit,
    private val frontImageData: MutableState<ImageBitmap?> = mutableStateOf(null),
    private val backImageData: MutableState<ImageBitmap?> = mutableStateOf(null),
    private val openAppSettings: () -> Unit,
    private val showLocationDeniedDialog: MutableState<Boolean>,
    private val showLocationRationaleDialog: MutableState<Boolean>,
    private val launchPermissionRequest: () -> Unit = {},
    val onFeesSheetVisibilityChanged: (Boolean) -> Unit,
    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>
    ) : IngoSdkComposables() {

    @Composable
    fun View() {

        // Tied to this composition and passed to the sheet's drag handle, so coroutines it
        // launches are cancelled when the screen leaves composition.
        val coroutineScope = rememberCoroutineScope()

        // Holds the MutableState itself, not its current bitmap, so the tile below reads the live
        // value. The lambda runs only on first composition.
        val frontCheckImageBitmap = remember {
            frontImageData
        }
        val backCheckImageBitmap = remember {
            backImageData
        }

        // With partial expansion skipped, the fee sheet has no half-open resting state and opens
        // fully expanded.
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // Plain remember, so the fee sheet's open flag resets on configuration change.
        // `uploadIsClicked` uses rememberSaveable and survives recreation.
        val showSheet = remember { mutableStateOf(false) }
        val uploadIsClicked = rememberSaveable {
            mutableStateOf(false)
        }

        // Keyed on the sheet state, so the observer starts once per state instance and is
        // cancelled when the screen leaves composition.
        LaunchedEffect (sheetState) {
            sheetStateEffect(sheetState)
        }

        // `parseColor` throws IllegalArgumentException if the theme string is not a colour it
        // understands. The same holds for every themed colour below.
        val bgColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))

        Scaffold(
            topBar = {
                if (!progressShowing.value) {
                    // The top bar is shown only when the progress overlay is not. It shows a back
                    // arrow when reached from account selection and a close icon otherwise.
                    TopAppBar(
                        navigationOnClick = navigationBackClicked,
                        navigationIcon = if (isFromAccountSelection) {
                            R.drawable.ic_baseline_arrow_back_24
                        } else {
                            R.drawable.ic_baseline_close_24
                        },
                        actions = moreClicked
                    )
                }
            },
            containerColor = bgColor
        ) { paddingValues ->

            Box (modifier = Modifier.padding(paddingValues)) {
                // The whole body scrolls vertically, so a long header or large text still reaches
                // the Next button.
                Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {

                    Column(modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp)) {
                        PrimaryText(
                            text = stringResource(R.string.capture_check_images_header),
                            style = ingoTypography.headlineSmall
                        )

                        // Header text followed by an inline slot. The id "imageId" must match the
                        // key in `imageMap` below, or the slot renders nothing.
                        val subText = buildAnnotatedString {
                            append(stringResource(R.string.capture_check_images_subheader_1))
                            appendInlineContent("imageId")
                        }

                        // The inline slot is a 20sp square, centred on the text line. Its content
                        // is the fee info button, which receives `showSheet` so it can open the
                        // sheet.
                        val imageMap = mapOf(
                            Pair("imageId",
                                InlineTextContent(
                                    Placeholder(
                                        width = 20.sp,
                                        height = 20.sp,
                                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                                    )
                                ) {
                                    feeInfoInlineContent(showSheet, this@CaptureCheckImagesViewProvider)
                                }
                            )
                        );

                        Spacer(modifier = Modifier.height(16.dp))

                        PrimaryText(
                            text = subText,
                            inlineContent = imageMap,
                            style = ingoTypography.bodyLarge
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        val subText2 = stringResource(R.string.capture_check_images_subheader_2)

                        PrimaryText(
                            text = subText2,
                            style = ingoTypography.bodyMedium
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Recomputed on every recomposition from the two image holders: 0.05, 0.5 or
                    // 1, as traced in `progressValue`.
                    LinearProgressIndicator(
                        progress = progressValue
                    )
                    // The secondary-background block holding the check label and the two image
                    // tiles.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                Color(
                                    android.graphics.Color.parseColor(
                                        currentTheme().secondaryBackgroundColor
                                    )
                                )
                            )
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 0.dp)
                        ) {

                            PrimaryText(
                                text = stringResource(R.string.check_images_label),
                                style = ingoTypography.bodySmall
                            )

                            Spacer(modifier = Modifier.height(16.dp))


                            // Each tile has weight .5f, so the two split equally whatever width is
                            // left after the 8dp spacer.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceAround,
                                verticalAlignment = Alignment.Top,
                            ) {

                                Box(modifier = Modifier.weight(.5f), contentAlignment = Alignment.Center) {

                                    // Tapping is disabled while the progress overlay shows, so a
                                    // new capture cannot start during processing.
                                    DocumentImageView(
                                        text = stringResource(R.string.front_check_image_caption),
                                        bitmap = frontCheckImageBitmap,
                                        onClick = frontImageClicked,
                                        enabled = !progressShowing.value
                                    )
                                }

                                Spacer(modifier = Modifier.width(8.dp))

                                Box(modifier = Modifier.weight(.5f), contentAlignment = Alignment.Center) {

                                    DocumentImageView(
                                        text = stringResource(R.string.back_check_image_caption),
                                        bitmap = backCheckImageBitmap,
                                        onClick = backImageClicked,
                                        enabled = !progressShowing.value
                                    )
                                }

                            }
                        }

                    }

                    // Painted with the secondary background, so the colour runs on between the
                    // tiles and the button block.
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(
                        Color(android.graphics.Color.parseColor(currentTheme().secondaryBackgroundColor))
                    ))

                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .background(
                                Color(
                                    android.graphics.Color.parseColor(
                                        currentTheme().secondaryBackgroundColor
                                    )
                                )
                            )
                    )

                    // Button block on the secondary background, holding Next, the legal disclaimer
                    // and bottom spacing.
                    Column(
                        modifier = Modifier
                            .background(
                                Color(
                                    android.graphics.Color.parseColor(
                                        currentTheme().secondaryBackgroundColor
                                    )
                                )
                            )
                    ) {
                        // Enabled only when both bitmaps are non-null and no progress shows. The
                        // click first sets `uploadIsClicked`, which the location dialogs reset on
                        // dismissal, and then calls `nextClicked`.
                        MajorButton(
                            text = stringResource(R.string.ingo_next),
                            onClick = {
                                uploadIsClicked.value = true
                                nextClicked()
                            },
                            enabled = frontImageData.value != null && backImageData.value != null && !progressShowing.value
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        LegalDisclaimer()

                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    // The sheet exists only while `showSheet` is true. A dismiss request clears
                    // the flag, which removes the sheet from composition.
                    if (showSheet.value) {

                        ModalBottomSheet(
                            onDismissRequest = {
                                showSheet.value = false
                                ingoLogging.d("DISMISS REQUEST")
                            },
                            modifier = Modifier.statusBarsPadding(),
                            sheetState = sheetState,
                            containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor)),
                            content = sheetContent(this@CaptureCheckImagesViewProvider),
                            dragHandle = sheetDragHandle(this@CaptureCheckImagesViewProvider,coroutineScope, sheetState, showSheet),
                        )
                    }

                }

                // Remembered so the overlay gets the same interaction source on every
                // recomposition.
                val interactionSource = remember { MutableInteractionSource() }
                // The overlay animates in and out as `progressShowing` changes. It is drawn after
                // the Column inside the Box, so it sits on top of the screen.
                AnimatedVisibility (
                    visible = progressShowing.value,
                    content = progressContent(this@CaptureCheckImagesViewProvider,interactionSource)
                )

                // Confirm clears the flag and opens the app settings. The dismiss button and an
                // outside dismissal both clear the flag and reset `uploadIsClicked`.
                if (showLocationDeniedDialog.value) {
                    ingoLogging.d("showLocationDeniedDialog ${showLocationDeniedDialog.value}")
                    LocationDeniedDialog(
                        confirmOnClick = {
                            showLocationDeniedDialog.value = false
                            openAppSettings()
                        },
                        dismissOnClick = {

                            uploadIsClicked.value = false
                            showLocationDeniedDialog.value = false
                        },
                        onDismissRequest = {
                            uploadIsClicked.value = false
                            showLocationDeniedDialog.value = false
                        }
                    )
                }

                // Confirm clears the flag before `launchPermissionRequest`, which defaults to a
                // no-op. Both dismiss paths reset `uploadIsClicked`, as in the denied dialog.
                if (showLocationRationaleDialog.value) {
                    ingoLogging.d("showLocationRationaleDialog ${showLocationRationaleDialog.value}")
                    LocationRationaleDialog(
                        confirmOnClick = {
                            showLocationRationaleDialog.value = false
                            ingoLogging.d("LAUNCHING PERMISSION REQUEST")
                            launchPermissionRequest()
                        },
                        dismissOnClick = {
                            uploadIsClicked.value = false
                            showLocationRationaleDialog.value = false
                        },
                        onDismissRequest = {
                            uploadIsClicked.value = false
                            showLocationRationaleDialog.value = false
                        }
                    )
                }

                // Shown while `failure` is non-null, with fixed fallback text for a missing title
                // or message. Retry passes `retryAction` as is, which may be null. Dismiss falls
                // back to a logging lambda when `failureAction` is null.
                if (failure.value != null) {
                    IngoAlertDialog(
                        title = failure.value?.errorTitle ?: "Error",
                        text = failure.value?.errorString ?: "There was an unknown error.",
                        confirmButtonText = stringResource(R.string.ingo_retry),
                        onConfirmClick = retryAction.value,
                        dismissButtonText = stringResource(R.string.ingo_dismiss),
                        dismissOnClick = failureAction.value ?: {
                            // Fallback only: it logs and changes no state, so the dialog stays
                            // until the caller clears `failure`.
                            ingoLogging.d("Dismiss Action Clicked But Empty")
                        },
                    )
                }
            }

        }

    }

    // Maps capture state to bar progress. Neither image gives 0.05, a non-zero starting value.
    // Exactly one gives 0.5, because `!=` on the two booleans is an exclusive or: front set and
    // back null is true != false. Both give 1.
    private val progressValue: Float get () {

        val hasFrontImage = frontImageData.value != null
        val hasBackImage = backImageData.value != null

        return if (!hasFrontImage && !hasBackImage) {
            0.05f
        } else if (hasFrontImage != hasBackImage) {
            0.5f
        } else {
            1f
        }

    }

    // Builds the fee line. A whole number drops its decimal part, so 3.0 gives "3% of face value",
    // and 1.5 gives "1.5% of face value". NaN fails the equality test and is appended as "NaN".
    @Composable
    fun formatPercentDescription(currentValue: Double): String {
        return StringBuilder()
            .apply {
                if (floor(currentValue) == currentValue) {
                    append(currentValue.toInt()) // Convert to int if whole number
                    // to get rid of trailing zero (i.e., 100.0 -> 100)
                } else {
                    append(currentValue)
                }
            }
            .append(
                "% of face value"
            )
            .toString()
    }


    // Suspends inside `SheetVisibilityObserver.observe()` with this provider and the sheet state.
    // It is meant to run from the LaunchedEffect in `View()`, which cancels it when the effect
    // leaves composition.
    suspend fun sheetStateEffect(sheetState: SheetState) {
        SheetVisibilityObserver(sheetState, this).observe()
    }
}

/**
 * Inline content for the header's "imageId" slot. It builds a `FeeInfoButton` around the sheet
 * flag and provider and invokes it with an empty string.
 */
@Composable
internal fun feeInfoInlineContent(showSheet: MutableState<Boolean>, provider: CaptureCheckImagesViewProvider) {
    FeeInfoButton(showSheet, provider).invoke("")
}

/**
 * The fee sheet: each funds timing's fee as a share of the check's face value, from the
 * configuration.
 */
internal fun sheetContent(provider: CaptureCheckImagesViewProvider): @Composable ColumnScope.() -> Unit = {
    val fees = (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()?.feesConfiguration
    if (fees != null) {
        // Reads the fees from configuration on each composition of the sheet. A null configuration
        // or null `feesConfiguration` leaves the sheet empty. The `as` cast throws if the state
        // entry is missing or is not an IngoUxState.
        Column(modifier = Modifier.padding(16.dp)) {
            // Label and percentage pairs in fixed order, minutes first and then days. Each renders
            // a title, the formatted share and a 16dp gap.
            listOf(
                R.string.ingo_fee_in_minutes to fees.inMinutesFeePercentage,
                R.string.ingo_fee_in_days to fees.inDaysFeePercentage
            ).forEach { (label, percentage) ->
                provider.PrimaryText(text = stringResource(label), style = ingoTypography.titleSmall)
                // The percentage goes through `formatPercentDescription`, so whole values show
                // without a trailing ".0".
                provider.SecondaryText(text = provider.formatPercentDescription(percentage))
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Returns the drag-handle composable: a `SheetTopAppBar` with the fee sheet title that also
 * receives the scope, sheet state and `showSheet` flag from `View()`.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun sheetDragHandle(
    provider: CaptureCheckImagesViewProvider,
    scope: CoroutineScope,
    sheetState: SheetState,
    showSheet: MutableState<Boolean>
): (@Composable () -> Unit) = {
    SheetTopAppBar(provider, stringResource(R.string.capture_check_images_fee_sheet_title), scope, sheetState, showSheet).invoke()
}

/**
 * Overlay content for the AnimatedVisibility in `View()`. It wraps the provider and the remembered
 * interaction source in `CaptureCheckImagesViewProviderAnimatedContent` and draws its Content.
 */
internal fun progressContent(provider: CaptureCheckImagesViewProvider, source: MutableInteractionSource): @Composable AnimatedVisibilityScope.() -> Unit = {
    with(CaptureCheckImagesViewProviderAnimatedContent(provider, source)) { Content() }
}
