/*
 * Draws a top app bar navigation button whose icon, content description, tint and enabled state
 * come from its constructor. A click writes a debug log entry and then runs the supplied callback,
 * and the icon is drawn through the shared IngoSdkComposables instance.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.renvilio.sdk.kotlin.ux.ingoLogging

/**
 * Navigation button displayed in the top app bar. Each click is logged before [navigationClick]
 * is invoked.
 */
internal class TopAppBarNavigationButton(
        private val navigationClick: () -> Unit,
        private val isNavigationEnabled: Boolean,
        private val ingoSdkComposables: IngoSdkComposables,
        private val navigationIcon: Int,
        private val navigationIconContentDescription: String,
        private val iconTint: Int
) {
    @Composable
    fun Content() {
        // The log call comes before the callback, so the click is recorded even if navigationClick
        // throws.
        IconButton(onClick = {
            ingoLogging.d("TopAppBarIconButtonClick")
            navigationClick.invoke()
        }, enabled = isNavigationEnabled) {
            // While isNavigationEnabled is false the IconButton ignores clicks, so neither the log
            // entry nor the callback runs.
            TopAppBarNavigationButtonIcon(
                    ingoSdkComposables,
                    navigationIcon,
                    navigationIconContentDescription, iconTint
            )
        }
    }
}

/**
 * A public top-level helper that turns a drawable resource id into a painter and hands it to
 * IngoIcon, so the icon can be drawn without this class.
 */
@Composable
fun TopAppBarNavigationButtonIcon(composables: IngoSdkComposables, navigationIcon: Int, contentDescription: String, iconTint: Int) {
    // contentDescription and iconTint are passed through unchanged.
    composables.IngoIcon(painterResource(navigationIcon), contentDescription, 0, iconTint)
}
