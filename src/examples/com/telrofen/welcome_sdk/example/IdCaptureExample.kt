package com.telrofen.welcome_sdk.example

import com.telrofen.camera.IncodeCamera
import com.telrofen.camera.analysis.document.DocumentAnalysisEvent
import com.telrofen.welcome_sdk.ui.id_capture.CaptureUiState
import com.telrofen.welcome_sdk.ui.id_capture.viewmodel.AnalysisEventCollector
import com.telrofen.welcome_sdk.ui.id_capture.viewmodel.CameraZoomResetter
import com.telrofen.welcome_sdk.ui.id_capture.viewmodel.CandidateScoreCollector
import com.telrofen.welcome_sdk.ui.id_capture.viewmodel.CloseButtonStateMapper
import com.telrofen.welcome_sdk.ui.id_capture.viewmodel.FlashStateMapper
import com.telrofen.welcome_sdk.ui.id_capture.viewmodel.IdCaptureViewModel
import kotlinx.coroutines.flow.Flow

/** Example: an id-capture screen driving its view model and UI state with the helpers. */
class IdCaptureExample(private val viewModel: IdCaptureViewModel, private val camera: IncodeCamera<*>) {
    var state: CaptureUiState = CaptureUiState.Preview(isVertical = false, isCloseAllowed = false)
        private set

    /** Starts the preview: zoom back to 1x, close button as the view model allows, then the analysis. */
    suspend fun start(analysis: Flow<DocumentAnalysisEvent>) {
        CameraZoomResetter(camera)
        state = CloseButtonStateMapper(viewModel)(state)
        analysis.collect(AnalysisEventCollector(viewModel))
    }

    /** Keeps the best of the candidates that follow [first]. */
    suspend fun scoreCandidates(first: DocumentAnalysisEvent.CaptureCandidateGenerated, candidates: Flow<DocumentAnalysisEvent.CaptureCandidateGenerated>) {
        candidates.collect(CandidateScoreCollector(first, viewModel))
    }

    fun takePhoto() {
        state = FlashStateMapper(state)
    }
}
