/*
 * Renders the identity-document capture screen in the Compose tooling preview by building its view
 * provider with inert inputs and calling View(). Boolean states start false, nullable states start
 * null, and every callback is a no-op lambda, so interacting with the preview changes nothing.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

internal class CaptureKycDocumentsFragmentViewProviderPreview {

    @Preview(showBackground = true)
    @Composable
    fun preview() {
        // Arguments are positional, so their order must follow the provider's constructor; many
        // slots share a type, so a reordered constructor could still compile here.
        CaptureIdentityDocumentsFragmentViewProvider(
            remember { mutableStateOf(false) },
            {},
            {},
            {},
            {},
            {},
            {},
            remember { mutableStateOf(null) },
            remember { mutableStateOf(null) },
            remember { mutableStateOf(null) },
            remember { mutableStateOf(false) },
            {},
            remember { mutableStateOf(false) },
            remember { mutableStateOf(null) },
            remember { mutableStateOf(null) },
            remember { mutableStateOf(null) }
        ).View()
    }
}
