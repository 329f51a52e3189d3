package com.renvilio.sdk.android.ux.viewprovider

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.ux.ingoLogging

open class IngoSdkComposables : IngoComposable() {
    // Icon with a title and a subtitle inside a bordered, clickable box.
    @Composable
    fun FundsTimingView(
        @DrawableRes iconRes: Int,
        title: String,
        subtitle: String,
        highlighted: Boolean = false,
        onClick: () -> Unit,
        iconDescription: String = "",
    ) {
        val configuration = LocalConfiguration.current
        ingoLogging.d("Density " + configuration.densityDpi + " Width " + configuration.screenWidthDp)
        // The threshold is inclusive: a 360dp-wide screen takes the narrow 145dp maximum width.
        val widthFactor = if (configuration.screenWidthDp <= 360) {
            145f
        } else {
            160f
        }

        // Remembered with no key, so the height is fixed at first composition and does not follow
        // later width changes, unlike widthFactor. Narrow screens get 135dp, others 145dp.
        val heightFactor = remember {
            mutableStateOf(
                Dp(
                    if (configuration.screenWidthDp <= 360) {
                        135f
                    } else {
                        145f
                    }.toFloat(),
                ),
            )
        }
        // parseColor throws IllegalArgumentException if the theme color string is not a valid
        // color.
        val colorBorder = if (!highlighted) currentTheme().tertiaryColor else currentTheme().secondaryColor
        val borderWidth = if (!highlighted) 1.dp else 2.dp
        // RoundedCornerShape(10) is 10 percent of the shorter side, so a 145x135dp box gets 13.5dp
        // corners. Clipping after the border keeps the click ripple inside the rounded shape.
        // semantics(true) merges the icon and texts into one accessibility node. heightIn applies
        // after wrapContentHeight, so the box grows with its content but is never shorter than
        // heightFactor.
        Box(
            modifier =
                Modifier
                    .widthIn(max = Dp(widthFactor))
                    .background(Color.Transparent, RectangleShape)
                    .border(
                        borderWidth,
                        Color(android.graphics.Color.parseColor(colorBorder)),
                        RoundedCornerShape(10),
                    ).clip(RoundedCornerShape(10))
                    .semantics(true) {}
                    .clickable { onClick() }
                    .wrapContentHeight()
                    .heightIn(min = heightFactor.value),
            contentAlignment = Alignment.Center,
        ) {
            val image = painterResource(iconRes)
            // When highlighted, the tint uses the same secondary color as the thicker border.
            val iconTint = android.graphics.Color.parseColor(
                if (highlighted) currentTheme().secondaryColor else currentTheme().primaryColor,
            )
            Column(
                modifier =
                    Modifier
                        .padding(8.dp)
                        .background(Color.Transparent)
                        .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                IngoIcon(image, iconDescription, 40, iconTint)
                Spacer(Modifier.height(4.dp))
                PrimaryText(Modifier.fillMaxWidth(), title, ingoTypography.titleSmall, TextAlign.Center)
                PrimaryText(Modifier.fillMaxWidth(), subtitle, ingoTypography.labelSmall, TextAlign.Center)
            }
        }
    }
}
