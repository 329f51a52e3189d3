/*
 * Wraps the suspending hide call on a bottom sheet's state, so it must run inside a coroutine.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/** Hides the [SheetState]. */
@OptIn(ExperimentalMaterial3Api::class)
internal class HideSheetAction(private val sheetState: SheetState) {
    suspend operator fun invoke() {
        sheetState.hide()
    }
}
