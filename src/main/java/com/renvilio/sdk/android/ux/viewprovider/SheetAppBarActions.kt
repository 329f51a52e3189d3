/*
 * Builds the close button for the sheet's top app bar: a tap launches the sheet's hide animation
 * in the given scope, and only when that coroutine completes is the shared showSheet flag cleared.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Trailing actions slot — close button that hides + dismisses the sheet. */
@OptIn(ExperimentalMaterial3Api::class)
internal class SheetAppBarActions(
    private val coroutineScope: CoroutineScope,
    private val sheetState: SheetState,
    private val showSheet: MutableState<Boolean>,
    private val provider: IngoSdkComposables
) {
    @Composable
    fun invoke(rowScope: RowScope) = with(rowScope) {
        IconButton(
            onClick = {
                coroutineScope.launch { HideSheetAction(sheetState).invoke() }
                    .invokeOnCompletion {
                        // The completion handler also runs if the hide is cancelled, so the flag
                        // is cleared only when the sheet really ended hidden.
                        if (!sheetState.isVisible) {
                            showSheet.value = false
                        }
                    }
            },
            content = { CloseIconContent(provider)() }
        )
    }
}
