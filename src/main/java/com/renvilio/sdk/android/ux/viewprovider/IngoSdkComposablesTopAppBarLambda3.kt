package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.style.TextAlign
import com.renvilio.sdk.android.ux.theme.ingoTypography

internal class IngoSdkComposablesTopAppBarLambda3(
    val titleText: String,
    val composables: IngoSdkComposables
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, i: Int) {
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else if (!titleText.isBlank()) {
            composables.PrimaryText_UvT535Q(null, titleText, ingoTypography.titleLarge, TextAlign.Center, null, composer, 0, 17)
        }
    }
}
