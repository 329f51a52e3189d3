package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * Every handler is a no-op, so tapping an option does nothing here.
 */
@Preview
@Composable
fun customerServicePreview() {
    CustomerServiceFragmentViewProvider(
        headerIconDrawableRes = { },
        onCallClicked = { },
        onLiveChatClicked = { },
        onEmailUsClicked = { }
    ).View()
}
