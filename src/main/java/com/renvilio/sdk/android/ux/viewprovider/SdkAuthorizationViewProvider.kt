package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

@Composable
fun preview() {
    val displayItemDescription = remember { mutableStateOf(true) }
    // Location and both text providers start null; remember keeps each holder across
    // recompositions.
    val intEventLocation = remember { mutableStateOf<IntEventLocation?>(null) }
    val titleProvider = remember { mutableStateOf<((IntEventLocation) -> String)?>(null) }
    val descriptionProvider = remember { mutableStateOf<((IntEventLocation) -> String)?>(null) }

    // Passes the MutableState holders themselves, not their values, so both sides share them.
    SdkAuthorizationViewProvider(
        displayItemDescription,
        intEventLocation,
        titleProvider,
        descriptionProvider
    ).View()
}
