/* Stand-in for the id-capture SDK's document analysis (not served here): the events it emits. */
package com.telrofen.camera.analysis.document

sealed class DocumentAnalysisEvent {
    data class Orientation(val isVertical: Boolean) : DocumentAnalysisEvent()

    /** A frame good enough to be the capture, with its quality score. */
    data class CaptureCandidateGenerated(val score: Float) : DocumentAnalysisEvent()
}
