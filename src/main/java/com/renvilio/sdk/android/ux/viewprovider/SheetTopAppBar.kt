/*
 * Assembles the bottom sheet's centered top app bar from the title slot and the close-action slot.
 * It passes the shared coroutine scope, sheet state and showSheet flag down to the close button,
 * so a tap there can hide the sheet and then dismiss it.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Top app bar inside the bottom sheet. Centered title via [SheetTitleContent],
 * trailing close button via [SheetAppBarActions], transparent container and
 * zero top and bottom [WindowInsets].
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SheetTopAppBar(
    private val provider: IngoSdkComposables,
    private val title: String,
    private val coroutineScope: CoroutineScope,
    private val sheetState: SheetState,
    private val showSheet: MutableState<Boolean>
) {
    /**
     * Zero top and bottom insets keep the bar from adding system bar padding inside the sheet, and
     * the transparent container lets the sheet's own background show through.
     */
    @Composable
    operator fun invoke() = CenterAlignedTopAppBar(
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        title = { SheetTitleContent(provider, title)() },
        windowInsets = WindowInsets(bottom = 0.dp, top = 0.dp),
        actions = {
            SheetAppBarActions(coroutineScope, sheetState, showSheet, provider).invoke(this)
        }
    )
}
