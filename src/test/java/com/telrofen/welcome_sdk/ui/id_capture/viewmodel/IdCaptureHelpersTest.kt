/*
 * Tests the ID-capture helpers through IdCaptureExample, built over a view model with the close
 * button allowed and a camera preset to 2.5x zoom. JUnit makes a new instance for each test
 * method, so each test starts from fresh fields. The first test feeds start a flow of analysis
 * events and checks the camera, the screen state and the view model; the others check
 * scoreCandidates and the two state mappers alone.
 */
package com.telrofen.welcome_sdk.ui.id_capture.viewmodel

import com.telrofen.camera.IncodeCamera
import com.telrofen.camera.analysis.document.DocumentAnalysisEvent.CaptureCandidateGenerated
import com.telrofen.camera.analysis.document.DocumentAnalysisEvent.Orientation
import com.telrofen.welcome_sdk.example.IdCaptureExample
import com.telrofen.welcome_sdk.ui.id_capture.CaptureUiState
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class IdCaptureHelpersTest {
    private val viewModel = IdCaptureViewModel(isCloseButtonAllowed = true)
    /**
     * The zoom starts at 2.5 so the first test can see start set it back to 1.
     */
    private val camera = IncodeCamera<Any>().apply { zoomRatio = 2.5f }
    private val screen = IdCaptureExample(viewModel, camera)

    @Test
    fun startResetsZoomAllowsCloseAndHandsAnalysisToTheViewModel() = runBlocking {
        screen.start(flowOf(Orientation(isVertical = true), CaptureCandidateGenerated(0.4f)))

        assertEquals(1f, camera.zoomRatio)
        // The screen's Preview stays non-vertical although the Orientation event said vertical;
        // only the view model takes that event, as the next line checks.
        assertEquals(CaptureUiState.Preview(isVertical = false, isCloseAllowed = true), screen.state)
        assertTrue(viewModel.isVertical)
        assertEquals(CaptureCandidateGenerated(0.4f), viewModel.autoCapture)
    }

    @Test
    fun scoreCollectorKeepsTheBestEmittedCandidate() = runBlocking {
        screen.scoreCandidates(
            CaptureCandidateGenerated(0.99f),
            flowOf(CaptureCandidateGenerated(0.5f), CaptureCandidateGenerated(0.8f), CaptureCandidateGenerated(0.6f))
        )

        // Of the emitted 0.5, 0.8 and 0.6 the holder keeps 0.8, so the 0.99 passed as the first
        // argument does not win.
        assertEquals(CaptureCandidateGenerated(0.8f), viewModel.captureResultHolder.autoCaptureResult)
    }

    @Test
    fun flashWrapsTheStateAndCloseFollowsTheViewModel() {
        val vertical = CaptureUiState.Preview(isVertical = true, isCloseAllowed = true)
        val flash = FlashStateMapper(vertical)
        assertSame(vertical, (flash as CaptureUiState.TakingPhotoFlash).previous)

        // The flag is turned off after the flash state was built, so the expected result shows
        // that the close mapper reads the view model when it runs and unwraps the flash into a
        // Preview.
        viewModel.isCloseButtonAllowed = false
        assertEquals(CaptureUiState.Preview(isVertical = true, isCloseAllowed = false), CloseButtonStateMapper(viewModel)(flash))
    }
}
