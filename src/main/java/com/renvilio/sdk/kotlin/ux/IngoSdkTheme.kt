package com.renvilio.sdk.kotlin.ux

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

// -----
// Light and dark color themes for the SDK screens; each defaults to
// the built-in palette.
// -----


@Serializable
data class IngoSdkTheme(
    val light: IngoSdkColorTheme = IngoSdkColorTheme(),
    val dark: IngoSdkColorTheme = ingoSdkDefaultDarkColorTheme(),
) {
    /**
     * Renders both palettes as JSON through the shared json instance, so logs show every color
     * value.
     */
    override fun toString(): String {
        return json.encodeToString(this)
    }
}
