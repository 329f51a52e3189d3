package com.renvilio.sdk.android.ux.theme

import androidx.compose.material3.Typography

/**
 * Typography of every SDK screen. A host replaces it through IngoSdkSession.Builder.typography,
 * which start() installs with setIngoTypography.
 */
var ingoTypography: Typography = Typography()
    private set

fun Typography.setIngoTypography() {
    ingoTypography = this
}
