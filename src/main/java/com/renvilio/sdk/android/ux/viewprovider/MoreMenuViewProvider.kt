/*
 * Builds a Compose screen of activity and policy links. The screen has a top bar, two labelled
 * sections of menu rows, a full-width customer support button and a legal disclaimer. Each tap
 * goes to one of the constructor callbacks, and the screen keeps no state of its own beyond its
 * scroll position. Every color is a hex string from currentTheme(), parsed at composition time and
 * chosen by whether the AppCompatDelegate in ingoApplicationState reports night mode.
 */
package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.isNightMode
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Each callback defaults to an empty lambda, so the class can be built with no arguments, as the
 * preview below does; taps on rows whose callback is left out then do nothing.
 */
class MoreMenuViewProvider(
    private val backClicked: () -> Unit = {},
    private val historyClicked: () -> Unit = {},
    private val termsAndConditionsClicked: () -> Unit = {},
    private val privacyPolicyClicked: () -> Unit = {},
    private val customerServiceClicked: () -> Unit = {},
) : IngoSdkComposables() {
    @Composable
    fun View() {
        // The delegate is fetched by its class key from the shared application state and cast, so
        // the cast throws if get returns anything that is not an AppCompatDelegate.
        val appCompatDelegate =
            ingoApplicationState.get(AppCompatDelegate::class) as AppCompatDelegate
        val nightMode: Boolean = isNightMode(appCompatDelegate)
        // Night mode paints the page with backgroundColor and day mode with
        // secondaryBackgroundColor; Color.parseColor throws IllegalArgumentException if the theme
        // string is not a parseable color.
        val backgroundColor = if (nightMode) {
            androidx.compose.ui.graphics.Color(Color.parseColor(currentTheme().backgroundColor))
        } else {
            androidx.compose.ui.graphics.Color(Color.parseColor(currentTheme().secondaryBackgroundColor))
        }

        // The Scaffold padding passed to content as it is applied to the Column, so the first
        // spacer starts below the top bar rather than under it.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = stringResource(R.string.ingo_activity_and_policies),
                    navigationOnClick = backClicked,
                    showActions = false
                )
            },
            containerColor = backgroundColor,
            content = {
                val scrollState = rememberScrollState()
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(it)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each section is a 16dp gap, then a header inset 16dp from the start with 8dp
                    // below it, then its rows.
                    Spacer(modifier = Modifier.height(16.dp))
                    Box(
                        modifier = Modifier.padding(start = 16.dp, end = 0.dp, top = 0.dp, bottom = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        PrimaryText(text = stringResource(R.string.ingo_activity))
                    }
                    MenuRow(
                        iconRes = R.drawable.ic_check_status_icon,
                        text = stringResource(R.string.ingo_check_status),
                        onClick = historyClicked
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Box(
                        modifier = Modifier.padding(start = 16.dp, end = 0.dp, top = 0.dp, bottom = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        PrimaryText(text = stringResource(R.string.ingo_policies))
                    }
                    MenuRow(
                        iconRes = R.drawable.ic_privacy_icon,
                        text = stringResource(R.string.ingo_privacy_policy),
                        onClick = privacyPolicyClicked
                    )
                    // The strip behind the divider uses the opposite theme color to the page, for
                    // example secondaryBackgroundColor in night mode where the page uses
                    // backgroundColor. Its height comes only from the 1dp line inside it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(color = androidx.compose.ui.graphics.Color(if (nightMode) { Color.parseColor(currentTheme().secondaryBackgroundColor) } else { Color.parseColor(currentTheme().backgroundColor) })),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Divider line between the policy rows
                        Box(
                            modifier = Modifier
                                .height(1.dp)
                                .fillMaxWidth(fraction = 0.8f)
                                .align(alignment = Alignment.Center)
                                .background(color = androidx.compose.ui.graphics.Color(
                                    Color.parseColor(currentTheme().tertiaryColor)
                                ))
                        )
                    }
                    // Terms and conditions sits under the divider in the same policies section,
                    // and no spacer or header comes before it.
                    MenuRow(
                        iconRes = R.drawable.ic_terms_icon,
                        text = stringResource(R.string.ingo_terms_and_conditions),
                        onClick = termsAndConditionsClicked
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // Customer support is the only button on the screen, and fullWidth makes it
                    // span the Column's width below the menu rows.
                    TertiaryButton(
                        text = stringResource(R.string.ingo_customer_support),
                        onClick = customerServiceClicked,
                        fullWidth = true
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The disclaimer is framed by 16dp spacers on both sides, so the scrollable
                    // content always ends with a 16dp gap.
                    LegalDisclaimer()
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        )
    }
}

/**
 * Calls View with all the default no-op callbacks, so it still needs an AppCompatDelegate to be
 * present in ingoApplicationState to compose.
 */
@Composable
fun PreviewMoreMenuViewProvider() {
    MoreMenuViewProvider().View()
}
