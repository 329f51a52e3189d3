/*
 * Builds a full-screen Compose view for an end state: a close bar on top, a centred tinted icon
 * with an optional title and details, then up to three optional buttons and the legal disclaimer.
 * All content is fixed at construction. View() reads an AppCompatDelegate from
 * ingoApplicationState to theme the screen, so that delegate must be stored before View() is
 * composed. Any text left blank hides its element, so callers pass only what the screen needs.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Button texts default to empty, which hides the matching button, so a defaulted action is never
 * passed on; the image id and tint have no defaults and must always be supplied.
 */
internal class TerminalScreenViewProvider(
    internal val title: String,
    internal val details: String,
    internal val navigationClick: () -> Unit,
    internal val majorButtonText: String = "",
    internal val majorButtonAction: () -> Unit = {},
    internal val minorButtonText: String = "",
    internal val minorButtonAction: () -> Unit = {},
    internal val tertiaryButtonText: String = "",
    internal val tertiaryButtonAction: () -> Unit = {},
    internal val imageResourceId: Int,
    internal val imageResourceColorTint: Int,
    internal val imageContentDescription: String = "",
) : IngoSdkComposables() {
    @Composable
    fun View() {
        // This fails at run time unless ingoApplicationState holds an AppCompatDelegate under that
        // class key, so the delegate must be registered before this view composes.
        val appCompatDelegate = ingoApplicationState.get(AppCompatDelegate::class) as AppCompatDelegate
        IngoSdkMaterialTheme(delegate = appCompatDelegate) {
            // The background comes from the current theme's colour string; parseColor throws
            // IllegalArgumentException if that string is not a colour it recognises.
            Scaffold(topBar = {
                TopAppBar(
                    navigationOnClick = navigationClick,
                    navigationIcon = R.drawable.ic_baseline_close_24,
                    showActions = false
                )
            },
                containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))) { innerPadding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(innerPadding)
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(horizontal = 16.dp, vertical = 0.dp)
                    ) {
                        // The 0.25 and 0.75 weights split the spare height 1:3, so the icon and
                        // text sit a quarter of the way down; with 400dp spare, 100dp goes above
                        // and 300dp below.
                        Spacer(modifier = Modifier.weight(0.25f))

                        // Image
                        IngoIcon(
                            painter = painterResource(id = imageResourceId),
                            contentDescription = imageContentDescription,
                            size = 120,
                            tint = imageResourceColorTint
                        )

                        // Title
                        if (title.isNotBlank()) {
                            // Each spacer sits inside its blank check, so hidden text leaves no
                            // stray 16dp gap behind.
                            Spacer(modifier = Modifier.height(16.dp))
                            PrimaryText(
                                text = title,
                                style = ingoTypography.headlineSmall,
                                textAlign = TextAlign.Center
                            )
                        }

                        // Details
                        if (details.isNotBlank()) {
                            Spacer(modifier = Modifier.height(16.dp))
                            PrimaryText(
                                text = details,
                                textAlign = TextAlign.Center
                            )
                        }

                        Spacer(modifier = Modifier.weight(0.75f))
                    }

                    // Major button
                    if (majorButtonText.isNotBlank()) {
                        // Buttons render in the order major, tertiary, minor, which differs from
                        // constructor order; each appears only if its text is not blank.
                        MajorButton(
                            text = majorButtonText,
                            onClick = majorButtonAction
                        )
                    }

                    // Tertiary button
                    if (tertiaryButtonText.isNotBlank()) {
                        // Unlike the other two buttons, the tertiary button explicitly asks for
                        // full width.
                        TertiaryButton(
                            text = tertiaryButtonText,
                            onClick = tertiaryButtonAction,
                            fullWidth = true
                        )
                    }

                    // Minor button
                    if (minorButtonText.isNotBlank()) {
                        MinorButton(
                            text = minorButtonText,
                            onClick = minorButtonAction
                        )
                    }

                    // The disclaimer always shows, with 16dp above and below, whichever buttons
                    // are present.
                    Spacer(modifier = Modifier.height(16.dp))
                    LegalDisclaimer()
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}
