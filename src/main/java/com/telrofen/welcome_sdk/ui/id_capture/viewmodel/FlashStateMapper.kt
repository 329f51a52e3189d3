/*
 * Maps any capture UI state to TakingPhotoFlash, carrying the previous state inside the new one,
 * so no state passes through unwrapped.
 */
package com.telrofen.welcome_sdk.ui.id_capture.viewmodel

import com.telrofen.welcome_sdk.ui.id_capture.CaptureUiState

internal object FlashStateMapper : (CaptureUiState) -> CaptureUiState {

    override fun invoke(state: CaptureUiState): CaptureUiState {
        return state.applyFlashState()
    }

    private fun CaptureUiState.applyFlashState(): CaptureUiState = run {
        CaptureUiState.TakingPhotoFlash(this)
    }
}
