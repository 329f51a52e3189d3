/*
 * Draws the more-actions icon button for a top app bar's action row, tinted with the current
 * theme's primary color. Whether it can be seen and whether it is enabled are two separate flags
 * fixed when it is constructed.
 */
package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.renvilio.sdk.android.ux.R

/**
 * Three-dot (more) button displayed in the top app bar's actions. It is made fully transparent
 * when [isMoreMenuVisible] is false.
 */
internal class TopAppBarMoreButton(
        private val isMoreMenuVisible: Boolean,
        private val moreClicked: () -> Unit,
        private val isMoreMenuEnabled: Boolean,
        private val ingoSdkComposables: IngoSdkComposables
) {
    /**
     * Declared with a RowScope receiver, so it can only be called inside a Row scope such as the
     * app bar's actions.
     */
    @Composable
    fun RowScope.Content() {
        // Alpha 0 only makes the button invisible. It still takes up its space in the row and
        // still runs moreClicked when tapped unless isMoreMenuEnabled is false.
        IconButton(
                onClick = moreClicked,
                modifier = Modifier.alpha(if (isMoreMenuVisible) 1f else 0f),
                enabled = isMoreMenuEnabled
        ) {
            // The theme's primaryColor string is parsed into a color integer on every composition,
            // and an unparsable value throws.
            ingoSdkComposables.IngoIcon(
                    painterResource(id = R.drawable.ic_baseline_more_vert_24),
                    stringResource(id = R.string.more_menu_content_description),
                    tint = Color.parseColor(ingoSdkComposables.currentTheme().primaryColor)
            )
        }
    }
}
