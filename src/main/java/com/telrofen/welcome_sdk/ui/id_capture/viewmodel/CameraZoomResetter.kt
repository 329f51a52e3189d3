/*
 * Stateless function object that resets a camera's zoom when invoked, whatever the camera's type
 * parameter.
 */
package com.telrofen.welcome_sdk.ui.id_capture.viewmodel

import com.telrofen.camera.IncodeCamera

internal object CameraZoomResetter : (IncodeCamera<*>) -> Unit {

    override fun invoke(camera: IncodeCamera<*>) {
        camera.resetZoom()
    }

    private fun IncodeCamera<*>.resetZoom() = run {
        resetCameraZoom()
    }
}
