package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle

internal class IngoSdkComposablesIngoTextInputLambda3(
    val composables: IngoSdkComposables,
    val label: String,
    val labelStyle: TextStyle
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, i: Int) {
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // This is the label slot of the text input, drawn with the caller's labelStyle.
            composables.PrimaryText_UvT535Q(null, label, labelStyle, 0, null, composer, 0, 25)
        }
    }
}
