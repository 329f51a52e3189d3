package com.renvilio.sdk.android.ux.viewprovider

import androidx.annotation.ColorInt
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

open class IngoSdkComposables : IngoComposable() {
    @Composable
    fun IngoIcon(
        painter: Painter,
        contentDescription: String = "",
        size: Int = 0,
        @ColorInt color: Int,
        onClick: (() -> Unit)? = null
    ) {
        // A size of 0 or less leaves Icon's default size; 24 gives a 24.dp box.
        fun getModifier(): Modifier {
            var modifier = when {
                size > 0 -> Modifier.size(size.dp)
                else -> Modifier
            }
            // Clickable is added only when onClick is given, so icons without it get no ripple or
            // click semantics.
            onClick?.let { modifier = modifier.clickable { onClick() } }
            return modifier
        }

        // Read on every composition. A missing or non-IngoBaseConfiguration entry makes this cast
        // throw, so the configuration must be in ingoApplicationState before any icon is drawn.
        val iconTintEnabled =
            (ingoApplicationState[IngoBaseConfiguration::class] as IngoBaseConfiguration).iconTintEnabled
        return when {
            // With tinting off, Color.Unspecified draws the painter in its own colors and the
            // color argument is ignored.
            iconTintEnabled -> Icon(
                painter = painter,
                contentDescription = contentDescription,
                modifier = getModifier(),
                tint = Color(color)
            )
            else -> Icon(
                painter = painter,
                contentDescription = contentDescription,
                modifier = getModifier(),
                tint = Color.Unspecified
            )
        }
    }

    /**
     * TextAlign.Left stays left in right-to-left layouts, unlike Start used by SecondaryText.
     */
    @Composable
    fun PrimaryText(
        modifier: Modifier = Modifier,
        text: String = "",
        style: TextStyle = ingoTypography.bodyLarge,
        textAlign: TextAlign = TextAlign.Left,
        fontWeight: FontWeight = FontWeight.Normal,
    ) {
        // parseColor throws IllegalArgumentException if the theme color string cannot be parsed,
        // for example one without a leading '#' that is not a color name.
        Text(
            text = text,
            modifier = modifier,
            color = Color(android.graphics.Color.parseColor(currentTheme().primaryColor)),
            fontWeight = fontWeight,
            textAlign = textAlign,
            style = style
        )
    }

    @Composable
    fun ErrorText(
        modifier: Modifier = Modifier,
        text: String = "",
        style: TextStyle = ingoTypography.bodyLarge,
        textAlign: TextAlign = TextAlign.Left,
        fontWeight: FontWeight = FontWeight.Normal
    ) {
        Text(
            text = text,
            modifier = modifier,
            color = Color(android.graphics.Color.parseColor(currentTheme().errorColor)),
            fontWeight = fontWeight,
            textAlign = textAlign,
            style = style
        )
    }

    /**
     * Placeholders in text are matched by id against the keys of inlineTextContent; no fontWeight
     * here, so weight comes from style or the string's spans.
     */
    @Composable
    fun PrimaryText(
        modifier: Modifier = Modifier,
        text: AnnotatedString,
        inlineTextContent: Map<String, InlineTextContent>,
        style: TextStyle = ingoTypography.bodyLarge,
        textAlign: TextAlign = TextAlign.Left,
    ) {
        Text(
            text = text,
            modifier = modifier,
            color = Color(android.graphics.Color.parseColor(currentTheme().primaryColor)),
            textAlign = textAlign,
            inlineContent = inlineTextContent,
            style = style
        )
    }

    @Composable
    fun SecondaryText(
        text: String = "",
        style: TextStyle = ingoTypography.bodyLarge,
        modifier: Modifier = Modifier,
        fontWeight: FontWeight = FontWeight.Normal,
        textAlign: TextAlign = TextAlign.Start,
    ) {
        Text(
            text = text,
            modifier = modifier,
            color = Color(android.graphics.Color.parseColor(currentTheme().secondaryColor)),
            fontWeight = fontWeight,
            textAlign = textAlign,
            style = style
        )
    }

}
