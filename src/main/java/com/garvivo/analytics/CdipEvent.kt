/*
 * Serializable analytics event record holding a type, a subtype and a timestamp.
 */
package com.garvivo.analytics

import kotlinx.serialization.Serializable

@Serializable
data class CdipEvent(val type: Int, val subtype: Int, val time: Long) {
    companion object {
        const val ML_CDIP_DEFAULT_TOPIC = 188
    }
}
