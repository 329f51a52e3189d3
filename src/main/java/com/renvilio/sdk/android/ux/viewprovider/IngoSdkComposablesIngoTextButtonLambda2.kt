package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.style.TextAlign
import com.renvilio.sdk.android.ux.theme.ingoTypography

internal class IngoSdkComposablesIngoTextButtonLambda2(
    val text: String,
    val color: Long
) : Function3<RowScope, Composer, Int, Unit> {

    override fun invoke(rowScope: RowScope, composer: Composer, i: Int) {
        if ((i and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val bodyLarge = ingoTypography.bodyLarge
            val center = TextAlign.Center
            // The label is centered, tinted with the captured color and uses the theme's bodyLarge
            // style for consistent button text.
            TextKt.Text__4IGK_g(text, null, color, 0L, null, null, null, 0L, null, center, 0L, 0, false, 0, 0, null, bodyLarge, composer, 0, 0, 65018)
        }
    }
}
