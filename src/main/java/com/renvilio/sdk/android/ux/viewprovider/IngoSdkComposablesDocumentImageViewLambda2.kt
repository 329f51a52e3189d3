package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale

internal class IngoSdkComposablesDocumentImageViewLambda2(
    val bitmap: MutableState<ImageBitmap?>,
    val caption: String
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {

    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope, composer: Composer, i: Int) {
        // The corners are rounded at 10 percent of the size, and the clip makes the cropped image
        // follow that rounded outline.
        val modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(10))
        val value = bitmap.value
        // Falls back to a 1x1 placeholder while no bitmap is loaded
        val image = value ?: ImageBitmap(1, 1)
        // Crop fills the whole box and trims any overflow instead of leaving empty bands.
        val crop = ContentScale.Crop
        ImageKt.Image_5h_nEew(image, caption, modifier, null, crop, 0.0f, null, 0, composer, 24584, 232)
    }
}
