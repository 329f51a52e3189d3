package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composer
import androidx.compose.ui.res.PainterResources_androidKt

internal class IngoSdkComposablesTopAppBarLambda2(
    val composables: IngoSdkComposables,
    val navigationIcon: Int,
    val navigationIconContentDescription: String,
    val iconTint: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, i: Int) {
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // navigationIcon must be a drawable resource id. painterResource loads it, and
            // iconTint is passed through to IngoIcon.
            composables.IngoIcon(PainterResources_androidKt.painterResource(navigationIcon, composer, 0), navigationIconContentDescription, 0, iconTint, null, composer, 8, 20)
        }
    }
}
