package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Inline content for the fee text — renders a tappable info icon that opens
 * the fee bottom sheet.
 */
internal class FeeInfoButton(
    private val showSheet: MutableState<Boolean>,
    private val provider: CaptureCheckImagesViewProvider
) {
    /**
     * The String argument is the inline content's alternate text and is unused; a tap only sets
     * showSheet to true.
     */
    @Composable
    operator fun invoke(it: String) = IconButton(
        onClick = { showSheet.value = true },
        content = { FeeInfoIconContent(provider)() }
    )
}
