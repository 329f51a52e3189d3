package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.style.TextAlign

internal class IngoSdkComposablesTertiaryButtonLambda1(
    val text: String
) : Function3<RowScope, Composer, Int, Unit> {

    override fun invoke(rowScope: RowScope, composer: Composer, i: Int) {
        if ((i and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Centered text with default color and style, so it takes the surrounding content
            // color from the button.
            TextKt.Text__4IGK_g(text, null, 0L, 0L, null, null, null, 0L, null, TextAlign.Center, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 130558)
        }
    }
}
