package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composer

internal class IngoSdkComposablesIngoAlertDialogLambda3(
    val confirmButtonText: String?,
    val confirmOnClick: Function0<Unit>?,
    val composables: IngoSdkComposables
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, i: Int) {
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val str = confirmButtonText
            // The confirm button appears only when both its text and its click handler are set.
            // Otherwise the slot stays empty.
            if (str != null) {
                val function0 = confirmOnClick
                if (function0 != null) {
                    composables.MajorButton(str, function0, false, false, false, 0, composer, 3072, 52)
                }
            }
        }
    }
}
