package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.drop

/**
 * Mirror Compose [SheetState] visibility into a non-Compose lambda. The first
 * emission is dropped.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SheetVisibilityObserver(
    private val sheetState: SheetState,
    private val provider: CaptureCheckImagesViewProvider
) {
    /**
     * Never returns normally: snapshotFlow does not complete, so this suspends until the caller's
     * coroutine is cancelled.
     */
    suspend fun observe() {
        snapshotFlow { sheetState.isVisible }
            .drop(1)
            .collect(FeesSheetVisibilityCollector(provider))
    }
}
