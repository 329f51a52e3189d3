package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.ImageBitmap
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlin.math.floor

class CaptureIdentityDocumentsFragmentViewProvider(
    private val progressShowing: MutableState<Boolean>,
    private val navigationBackClicked: () -> Unit,
    private val moreClicked: () -> Unit,
    private val frontImageClicked: () -> Unit,
    private val backImageClicked: () -> Unit,
    private val selfieImageClicked: () -> Unit,
    private val nextClicked: () -> Unit,
    private val frontImageData: MutableState<ImageBitmap?> = mutableStateOf(null),
    private val backImageData: MutableState<ImageBitmap?> = mutableStateOf(null),
    private val selfieImageData: MutableState<ImageBitmap?> = mutableStateOf(null),

    private val showCameraRationaleDialog: MutableState<Boolean> = mutableStateOf(false),
    private val requestCameraPermission: () -> Unit = {},
    private val showCameraDeniedDialog: MutableState<Boolean> = mutableStateOf(false),

    override val failure: MutableState<Failure?>,
    override val failureAction: MutableState<(() -> Unit)?>,
    override val retryAction: MutableState<(() -> Unit)?>

) : IngoSdkComposables() {

    // Each captured image adds one third: one image gives about 0.33, two about 0.67, all three
    // about 1.0. With none captured it returns 0.1 instead of 0.
    private fun getProgressValue(): Float {
        var progress = 0
        frontImageData.value?.run {
            progress++
        }
        backImageData.value?.run {
            progress++
        }
        selfieImageData.value?.run {
            progress++
        }
        return if (progress == 0) {
            0.1f
        } else {
            0.33333333333f * progress
        }
    }

    // Formats a percentage: 25.0 becomes "25% of face value", 12.5 becomes "12.5% of face value".
    @Composable
    private fun formatPercentDescription(percent: Double): String {
        val builder = StringBuilder()
        // whole numbers are shown without a fractional part
        if (floor(percent) == percent) {
            builder.append(percent.toInt())
        } else {
            builder.append(percent)
        }
        return builder.append("% of face value").toString()
    }

    @Composable
    fun View() {
        val frontCheckImageBitmap = remember { frontImageData }

        // The cast throws if the stored value is absent or not an AppCompatDelegate.
        IngoSdkMaterialTheme(
            ingoApplicationState.get(AppCompatDelegate::class) as AppCompatDelegate
        ) {

            Scaffold(topBar = {

                when (progressShowing.value) {
                    true -> {
                        // empty
                    }
                    false -> {
                        TopAppBar(
                            navigationClicked = navigationBackClicked,
                            icon = R.drawable.ic_baseline_close_24,
                            backgroundColor = ComposeColor(
                                Color.parseColor(currentTheme().backgroundColor)
                            ),
                            moreClicked = moreClicked
                        )

                    }
                }
            }, containerColor = ComposeColor(
                Color.parseColor(
                    currentTheme().backgroundColor
                )
            ), content = {

                ViewContent(frontCheckImageBitmap)

            })
        }
    }
}
