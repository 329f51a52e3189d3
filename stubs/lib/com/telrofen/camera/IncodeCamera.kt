/* Stand-in for the id-capture SDK's camera (not served here): keeps the zoom it is set to. */
package com.telrofen.camera

/** A camera whose frames of type [T] go to analysis. */
open class IncodeCamera<T> {
    var zoomRatio = 1f

    fun resetCameraZoom() {
        zoomRatio = 1f
    }
}
