package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

internal class IngoSdkComposablesIngoTextInputLambda5(
    val composables: IngoSdkComposables,
    val errorText: String
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {

    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope, composer: Composer, i: Int) {
        val modifier = Modifier.fillMaxWidth()
        // alertColor must be a string that parseColor accepts, such as #RRGGBB. Anything else
        // throws IllegalArgumentException during composition.
        val color = Color(android.graphics.Color.parseColor(composables.currentTheme(composer, 0).alertColor))
        val left = TextAlign.Left
        TextKt.Text__4IGK_g(errorText, modifier, color, 0L, null, null, null, 0L, null, left, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 130552)
    }
}
