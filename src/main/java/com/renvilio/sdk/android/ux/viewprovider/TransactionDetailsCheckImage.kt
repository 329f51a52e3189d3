package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.BitmapFactory
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import com.renvilio.sdk.android.ux.R

/**
 * Displays the check image decoded from [bytes], filling the available space with rounded
 * corners.
 */
internal class TransactionDetailsCheckImage(
        private val bytes: MutableState<ByteArray?>
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // RoundedCornerShape(10) is a percentage of the size, so a 200dp-wide image gets 20dp
        // corners.
        val modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(10))

        // Decoding runs again on every recomposition, and reading bytes.value makes this recompose
        // whenever the state changes. Nothing is drawn while the bytes are null (as during the
        // exit animation) or are not an image.
        val image = bytes.value?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } ?: return

        Image(
                bitmap = image.asImageBitmap(),
                contentDescription = stringResource(id = R.string.ingo_check_image_content_description),
                modifier = modifier,
                contentScale = ContentScale.Crop,
        )
    }
}
