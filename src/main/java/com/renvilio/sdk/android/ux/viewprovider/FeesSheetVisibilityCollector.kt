package com.renvilio.sdk.android.ux.viewprovider

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that forwards fee sheet visibility changes to
 * [CaptureCheckImagesViewProvider.onFeesSheetVisibilityChanged].
 */
internal class FeesSheetVisibilityCollector(
    private val provider: CaptureCheckImagesViewProvider
) : FlowCollector<Boolean> {
    /**
     * Receives each visibility change after the first; true means the fee sheet is now showing.
     */
    override suspend fun emit(value: Boolean) {
        provider.onFeesSheetVisibilityChanged(value)
    }
}
