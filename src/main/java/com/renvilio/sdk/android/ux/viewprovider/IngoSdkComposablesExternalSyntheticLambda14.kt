package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.runtime.Composer

class IngoSdkComposablesExternalSyntheticLambda14(
    val composables: IngoSdkComposables,
    val text: String,
    val onClick: Function0<*>,
    val value: Int,
    val label: String,
    val color: Long,
    val firstFlag: Boolean,
    val secondaryOnClick: Function0<*>,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
    val value1: Int,
    val value2: Int,
    val value3: Int,
    val value4: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Runs restartTextItem with the captured arguments. The composer and the change flags
        // arrive untyped and are cast here, so any other non-null type throws.
        return IngoSdkComposables.restartTextItem(composables, text, onClick, value, label, color, firstFlag, secondaryOnClick, secondFlag, thirdFlag, value1, value2, value3, value4, obj as Composer?, obj2 as Int?)
    }
}
