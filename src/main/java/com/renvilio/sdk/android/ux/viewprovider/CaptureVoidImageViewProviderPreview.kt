/*
 * Shows the void-image capture screen in the Compose preview, using fixed sample text, a one-item
 * list, no-op callbacks, and states kept in remember so they persist across preview
 * recompositions.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

internal class CaptureVoidImageViewProviderPreview {

    @Preview(showBackground = true)
    @Composable
    fun preview() {
        // Arguments are positional, so this order must match the provider's constructor
        // parameters.
        CaptureVoidImageFragmentViewProvider(
            remember { mutableStateOf(false) },
            {},
            {},
            {},
            "$12.34",
            listOf("Deposited Jan 1"),
            remember { mutableStateOf(null) },
            remember { mutableStateOf(null) },
            true,
            remember { mutableStateOf(null) },
            remember { mutableStateOf(null) },
            remember { mutableStateOf(null) }
        ).View()


    }
}
