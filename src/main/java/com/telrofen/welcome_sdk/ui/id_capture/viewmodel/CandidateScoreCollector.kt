/*
 * Collects scored capture candidates tied to one earlier candidate and hands each to the view
 * model's capture result holder, which decides whether it replaces the current auto-capture
 * result.
 */
package com.telrofen.welcome_sdk.ui.id_capture.viewmodel

import com.telrofen.camera.analysis.document.DocumentAnalysisEvent
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class CandidateScoreCollector(
    private val candidate: DocumentAnalysisEvent.CaptureCandidateGenerated,
    private val viewModel: IdCaptureViewModel
) : FlowCollector<DocumentAnalysisEvent.CaptureCandidateGenerated> {

    override suspend fun emit(value: DocumentAnalysisEvent.CaptureCandidateGenerated) {
        collectCandidate(value)
    }

    private suspend fun collectCandidate(scored: DocumentAnalysisEvent.CaptureCandidateGenerated) {
        // The log shows the candidate given at construction, not the newly scored one.
        Timber.d("Score check -> new score obtained for check: $candidate")

        viewModel.captureResultHolder.updateAutoCaptureResultConditionally(scored)
    }
}
