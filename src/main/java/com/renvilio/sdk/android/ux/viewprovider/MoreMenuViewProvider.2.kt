package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable

@Composable
fun PreviewMoreMenuViewProvider() {
    // Renders a MoreMenuViewProvider built with no constructor arguments.
    MoreMenuViewProvider().View()
}
