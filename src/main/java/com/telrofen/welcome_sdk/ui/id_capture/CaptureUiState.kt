package com.telrofen.welcome_sdk.ui.id_capture

/** What the id-capture screen shows. */
sealed class CaptureUiState {
    abstract val isVertical: Boolean
    abstract val isCloseAllowed: Boolean

    /** The camera preview, waiting for a capture. */
    data class Preview(
        override val isVertical: Boolean,
        override val isCloseAllowed: Boolean
    ) : CaptureUiState()

    /** The flash shown while the photo is taken, over the state before it. */
    data class TakingPhotoFlash(val previous: CaptureUiState) : CaptureUiState() {
        override val isVertical get() = previous.isVertical
        override val isCloseAllowed get() = previous.isCloseAllowed
    }

    companion object {
        /** The preview that follows this state, keeping its orientation unless told otherwise. */
        fun CaptureUiState.Init(isVertical: Boolean = this.isVertical, isCloseAllowed: Boolean): CaptureUiState =
            Preview(isVertical, isCloseAllowed)
    }
}
