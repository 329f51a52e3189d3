package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.kotlin.ux.ingoLogging

open class IngoSdkComposables(): IngoComposable() {
    @Composable
    fun TransactionDetailsCheckImageView(bytes: MutableState<ByteArray?>) {
        // Corner radius in percent of the shape size
        val cornerRadius = 10
        val config = LocalConfiguration.current
        val density = config.densityDpi
        val width = config.screenWidthDp
        ingoLogging.d("Density ${density} Width ${width}")
        val viewHeight = 100.dp
        // Widths strictly above 360dp get the wider frame. A screen exactly 360dp wide gets 140dp.
        val viewWidth = if(width > 360) { 160.dp } else { 140.dp }
        // Border and clip share one shape so the inner background and image corners match the
        // outline. With a 100dp height, 10 percent of the smaller side gives 10dp corners.
        Box(modifier = Modifier
                .height(viewHeight)
                .width(viewWidth)
                .background(Color.Transparent)
                .border(
                    width = 1.5.dp,
                    color = Color(android.graphics.Color.parseColor(currentTheme().tertiaryColor)),
                    shape = RoundedCornerShape(cornerRadius)
                )
                .clip(RoundedCornerShape(cornerRadius))
        ) {
            // The spinner box and the animated content are siblings in this box, so both are laid
            // over the same themed background area.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(android.graphics.Color.parseColor(currentTheme().backgroundColor)))
            ) {
                // The 8dp padding keeps the spinner clear of the 1.5dp border and the rounded
                // corners.
                Box(
                    modifier = Modifier
                        .padding(8.dp)
                        .background(Color.Transparent)
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner is tied to null alone, so it disappears as soon as any array,
                    // even an empty one, is set.
                    if (bytes.value == null) {
                        IngoCircularProgressIndicator()
                    }
                }

                // Content appears only for a non-null, non-empty array. An empty array therefore
                // shows neither the spinner nor the image, leaving a blank frame.
                val visible = (bytes.value?.size ?: 0).toInt() > 0
                AnimatedVisibility(visible = visible) {
                    transactionDetailsCheckImageViewContent(bytes)
                }
            }
        }
    }

    @Composable
    fun CameraRationaleDialog(
        confirmOnClick: () -> Unit,
        dismissOnClick: () -> Unit,
        onDismissRequest: () -> Unit,
    ) {
        IngoAlertDialog(
            onDismissRequest = onDismissRequest,
            title = stringResource(id = R.string.ingo_camera_permission_rationale_title),
            text = stringResource(id = R.string.ingo_camera_permission_rationale_text),
            confirmText = stringResource(id = R.string.ingo_request_permission),
            confirmOnClick = confirmOnClick,
            dismissText = stringResource(id = R.string.ingo_dismiss),
            dismissOnClick = dismissOnClick)
    }

    @Composable
    fun CameraDeniedDialog(
        confirmOnClick: () -> Unit,
        dismissOnClick: () -> Unit,
        onDismissRequest: () -> Unit,
    ) {
        IngoAlertDialog(
            onDismissRequest = onDismissRequest,
            title = stringResource(id = R.string.ingo_camera_permission_denied_dialog_title),
            text = stringResource(id = R.string.ingo_camera_permission_denied_text),
            dismissText = stringResource(id = R.string.ingo_dismiss),
            dismissOnClick = dismissOnClick)
    }

    @Composable
    fun LocationRationaleDialog(
        confirmOnClick: () -> Unit,
        dismissOnClick: () -> Unit,
        onDismissRequest: () -> Unit,
    ) {
        IngoAlertDialog(
            onDismissRequest = onDismissRequest,
            title = stringResource(id = R.string.ingo_location_permission_rationale_title),
            text = stringResource(id = R.string.ingo_location_permission_rationale_text),
            confirmText = stringResource(id = R.string.ingo_request_permission),
            confirmOnClick = confirmOnClick,
            dismissText = stringResource(id = R.string.ingo_dismiss),
            dismissOnClick = dismissOnClick)
    }

    @Composable
    fun LocationDeniedDialog(
        confirmOnClick: () -> Unit,
        dismissOnClick: () -> Unit,
        onDismissRequest: () -> Unit,
    ) {
        IngoAlertDialog(
            onDismissRequest = onDismissRequest,
            title = stringResource(id = R.string.ingo_location_permission_denied_dialog_title),
            text = stringResource(id = R.string.ingo_location_permission_denied_text),
            dismissText = stringResource(id = R.string.ingo_dismiss),
            dismissOnClick = dismissOnClick)
    }

}
