package com.telrofen.welcome_sdk.ui.id_capture.viewmodel

import androidx.lifecycle.ViewModel
import com.telrofen.camera.analysis.document.DocumentAnalysisEvent.CaptureCandidateGenerated

/** The state of an id capture: the document's orientation and the automatic capture. */
class IdCaptureViewModel(var isCloseButtonAllowed: Boolean) : ViewModel() {
    val captureResultHolder = CaptureResultHolder()

    var isVertical = false
        private set

    /** The candidate the automatic capture took, once it has one. */
    var autoCapture: CaptureCandidateGenerated? = null
        private set

    fun updateOrientation(isVertical: Boolean) {
        this.isVertical = isVertical
    }

    fun handleAutoCaptureObtained(event: CaptureCandidateGenerated) {
        captureResultHolder.updateAutoCaptureResultConditionally(event)
        autoCapture = captureResultHolder.autoCaptureResult
    }
}

/** Keeps the best-scored capture candidate seen so far. */
class CaptureResultHolder {
    var autoCaptureResult: CaptureCandidateGenerated? = null
        private set

    @Synchronized
    fun updateAutoCaptureResultConditionally(candidate: CaptureCandidateGenerated) {
        val current = autoCaptureResult
        if (current == null || candidate.score > current.score) autoCaptureResult = candidate
    }
}
