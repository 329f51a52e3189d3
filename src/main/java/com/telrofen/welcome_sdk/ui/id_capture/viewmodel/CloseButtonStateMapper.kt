package com.telrofen.welcome_sdk.ui.id_capture.viewmodel

import com.telrofen.welcome_sdk.ui.id_capture.CaptureUiState

internal class CloseButtonStateMapper(private val viewModel: IdCaptureViewModel) : (CaptureUiState) -> CaptureUiState {

    override fun invoke(state: CaptureUiState): CaptureUiState {
        return state.withCloseButtonState()
    }

    // Init is declared on the companion as an extension of the previous state; its first parameter keeps its default
    private fun CaptureUiState.withCloseButtonState(): CaptureUiState = with(CaptureUiState) {
        // The flag is read from the view model on every mapping, so a later change shows on the
        // next run.
        Init(isCloseAllowed = viewModel.isCloseButtonAllowed)
    }
}
