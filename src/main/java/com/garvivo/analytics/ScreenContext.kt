/*
 * Holds a serializable float density with integer height and width, none optional.
 */
package com.garvivo.analytics

import kotlinx.serialization.Serializable

@Serializable
data class ScreenContext(
    val density: Float,
    val height: Int,
    val width: Int
)
