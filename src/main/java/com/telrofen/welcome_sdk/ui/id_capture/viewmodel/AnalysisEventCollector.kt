/*
 * Forwards each document analysis event collected from a flow to the ID capture view model, so
 * this collector keeps no state and does no work of its own.
 */
package com.telrofen.welcome_sdk.ui.id_capture.viewmodel

import com.telrofen.camera.analysis.document.DocumentAnalysisEvent
import kotlinx.coroutines.flow.FlowCollector

internal class AnalysisEventCollector(
    private val viewModel: IdCaptureViewModel
) : FlowCollector<DocumentAnalysisEvent> {

    override suspend fun emit(value: DocumentAnalysisEvent) {
        value.handleAnalysisEvent()
    }

    private suspend fun DocumentAnalysisEvent.handleAnalysisEvent() {
        // Only Orientation and CaptureCandidateGenerated events reach the view model; every other
        // event subtype is dropped silently.
        when (val event = this) {
            is DocumentAnalysisEvent.Orientation -> viewModel.updateOrientation(event.isVertical)
            is DocumentAnalysisEvent.CaptureCandidateGenerated -> viewModel.handleAutoCaptureObtained(event)
            else -> Unit
        }
    }
}
