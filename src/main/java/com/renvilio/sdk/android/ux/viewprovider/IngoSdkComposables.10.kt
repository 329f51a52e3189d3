package com.renvilio.sdk.android.ux.viewprovider

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.ux.ingoLogging

/*
 * This file holds one section of the IngoSdkComposables class, the part that draws the
 * document image preview: its framed box, the optional icon or placeholder row, the
 * caption, and the animated overlay driven by the bitmap state.
 *
 * Members declared elsewhere in the class that this section uses:
 *   fun IngoIcon(painter: Painter, s: String, i: Int, i1: Int, function: (() -> Unit)?)
 *   fun TertiaryText(s: String, style: TextStyle, modifier: Modifier, i: Int)
 *   fun DocumentImageViewContent(state: MutableState<ImageBitmap>, s: String)
 */
open class IngoSdkComposables : IngoComposable() {

    @Composable
    fun DocumentImageView(
        text: String = "",
        bitmap: MutableState<ImageBitmap?>,
        onClick: () -> Unit = {},
        @DrawableRes drawableResId: Int? = null,
        enabled: Boolean,
    ) {
        val configuration = LocalConfiguration.current
        ingoLogging.d(
            "Density " + configuration.densityDpi + " Width " + configuration.screenWidthDp
        )
        // Only widths strictly above 360dp get 160dp; exactly 360dp gets 140dp. This is a cap
        // through `widthIn`, not a fixed width.
        val width = if (configuration.screenWidthDp > 360){
            160.dp
        } else {
            140.dp
        }

        // Modifier order matters here. The border is drawn before `clip`, and `clickable` comes
        // after it, so the inner background and the click indication stay inside the rounded
        // outline. `RoundedCornerShape(10)` is 10% of the shorter side, so an 85dp-tall box at
        // full width gets 8.5dp corners. `parseColor` throws if a theme color string cannot be
        // parsed.
        Box(
            modifier = Modifier
                .height(85.dp)
                .widthIn(max = width)
                .background(Color.Transparent)
                .border(
                    1.5.dp,
                    Color(android.graphics.Color.parseColor(currentTheme().tertiaryColor)),
                    RoundedCornerShape(10)
                )
                .clip(
                    RoundedCornerShape(10)
                )
                .clickable(
                    onClick = {
                        if (enabled) {
                            // Only the callback is gated by `enabled`; the box stays clickable
                            // either way, so a tap on a disabled view is still consumed but does
                            // nothing.
                            onClick.invoke()
                        }
                    })
        ) {

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Color(
                            android.graphics.Color.parseColor(
                                currentTheme().backgroundColor
                            )
                        )
                    )
            ) {
                // SpaceAround spreads the icon row and the caption over the fixed 85dp height.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 8.dp, vertical = 0.dp)
                        .background(Color.Transparent)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.Start
                ) {

                    // With a drawable, SpaceBetween puts it at the start and the camera icon at
                    // the end. Without one, the weighted placeholder column takes the free width,
                    // so the camera icon ends up at the end anyway.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = if (drawableResId == null) Arrangement.Center else Arrangement.SpaceBetween
                    ) {
                        if (drawableResId != null) {
                            IngoIcon(
                                painterResource(drawableResId),
                                text,
                                40,
                                android.graphics.Color.parseColor(currentTheme().tertiaryColor),
                            )
                        } else {
                            // `weight(1f)` gives the placeholder bars all the width left beside
                            // the camera icon. The second bar is 75% of that width.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.SpaceEvenly,
                                horizontalAlignment = Alignment.Start
                            ) {

                                Box(
                                    modifier = Modifier
                                        .height(4.dp)
                                        .border(
                                            2.dp,
                                            Color(android.graphics.Color.parseColor(
                                                currentTheme().tertiaryColor
                                            )), RoundedCornerShape(100))
                                        .fillMaxWidth()
                                ) {}

                                Spacer(modifier = Modifier.height(8.dp))

                                Row(
                                    modifier = Modifier,
                                    verticalAlignment = Alignment.Top,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .border(
                                                2.dp,
                                                Color(android.graphics.Color.parseColor(
                                                    currentTheme().tertiaryColor
                                                )), RoundedCornerShape(100))
                                            .height(4.dp)
                                            .fillMaxWidth(0.75f)
                                    ) {}
                                }
                            }
                        }

                        Spacer(modifier = Modifier.width(8.dp))
                        // The camera icon is drawn in both branches.
                        IngoIcon(
                            painterResource(R.drawable.ic_camera_icon),
                            text,
                            50,
                            android.graphics.Color.parseColor(currentTheme().tertiaryColor),
                        )
                    }


                    TertiaryText(
                        text,
                        ingoTypography.bodySmall,
                        Modifier
                            .fillMaxWidth(),
                        TextAlign.Center
                    )
                }

                // Drawn last in the inner Box, so the preview layers over the placeholder row and
                // caption. It shows whenever the state holds a bitmap and animates away once the
                // state is set back to null.
                AnimatedVisibility(bitmap.value != null) {
                    DocumentImageViewContent(bitmap, text)
                }
            }
        }
    }
}
