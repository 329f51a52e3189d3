package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionDetails
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

open class IngoSdkComposables : IngoComposable() {

    @Composable
    fun getIconId(details: TransactionDetails): Int? =
        when {
            // The first matching check wins, so a transaction that satisfies several of these gets
            // the icon of the earliest one. Keep this order in step with getColorForIcon so each
            // icon keeps its colour.
            details.isCompleted() -> R.drawable.ic_success_status_icon
            details.isLoadFailed() -> R.drawable.ic_alert_status_icon
            details.isDeclined() -> R.drawable.ic_failure_status
            details.isCreditPending() -> R.drawable.ic_question_status_icon
            details.isVoidRequired() -> R.drawable.ic_alert_status_icon
            else -> null
        }


    @Composable
    fun getColorForIcon(details: TransactionDetails): Int =
        when {
            // Color.parseColor throws IllegalArgumentException if the theme string is not a colour
            // it can parse.
            details.isCompleted() -> Color.parseColor(currentTheme().secondaryColor)
            details.isLoadFailed() -> Color.parseColor(currentTheme().alertColor)
            details.isDeclined() -> Color.parseColor(currentTheme().errorColor)
            details.isCreditPending() -> Color.parseColor(currentTheme().secondaryColor)
            details.isVoidRequired() -> Color.parseColor(currentTheme().alertColor)
            else -> Color.WHITE
        }

    @Composable
    fun palettePreview() {
        // The cast throws if no delegate is stored under this key or if the stored value is
        // another type.
        val appCompatDelegate =
            ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate

        (IngoSdkMaterialTheme(appCompatDelegate) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(ComposeColor(Color.parseColor(currentTheme().backgroundColor)))
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TopAppBar()
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .background(ComposeColor(Color.parseColor(currentTheme().backgroundColor))),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    MenuRow(
                        title = "Check Activity",
                        iconResId = R.drawable.ic_check_status_icon
                    )
                    Spacer(Modifier.height(8.dp))
                    CustomerServiceRow(
                        category = "Live Chat",
                        hours = "Available 24 Hours",
                        details = "Chat Now",
                        isLinkText = true
                    )
                    Spacer(Modifier.height(8.dp))
                    CustomerServiceRow(
                        category = "Email Customer Service",
                        hours = "Responds within 24 hours",
                        details = "help@support.example",
                        isLinkText = false
                    )
                    Spacer(Modifier.height(8.dp))
                    CustomerServiceRow(
                        category = "Call Customer Service",
                        hours = "",
                        details = "(555) 010-0100",
                        isLinkText = false
                    )
                    PrimaryText(text = "Primary Text")
                    SecondaryText(text = "Secondary Text")
                    TertiaryText(text = "Tertiary Text")
                    Spacer(Modifier.height(8.dp))
                    // rememberSaveable keeps the typed text across configuration changes. The
                    // states built with remember below reset on recreation.
                    val inputState = rememberSaveable { mutableStateOf("") }
                    IngoTextInput(text = inputState)
                    Spacer(Modifier.height(8.dp))
                    MajorButton(label = "Primary Button", isEnabled = true)
                    Spacer(Modifier.height(8.dp))
                    MinorButton(label = "Secondary Button", isEnabled = true)
                    Spacer(Modifier.height(8.dp))
                    TertiaryButton(label = "Tertiary Button", isEnabled = true)
                    Spacer(Modifier.height(8.dp))
                    val dMonthValue = remember { mutableStateOf("") }
                    Spacer(Modifier.height(8.dp))
                    // Toggling means a second tap deselects the timing option.
                    val checkboxChecked = remember { mutableStateOf(false) }
                    FundsTimingView(
                        iconResId = R.drawable.ic_minutes_rocket_icon_unselected,
                        categoryRes = "In Minutes",
                        timeOfDay = "Today at 99:99 PM",
                        isSelected = checkboxChecked.value,
                        onSelect = { checkboxChecked.value = !checkboxChecked.value }
                    )
                    Spacer(Modifier.height(8.dp))
                    IngoCircularProgressIndicator()
                    Spacer(Modifier.height(8.dp))
                    Spacer(Modifier.height(8.dp))
                    Spacer(Modifier.height(8.dp))
                    // Starts as null, so the document view has no bitmap until something writes to
                    // this state.
                    val imageState = remember { mutableStateOf<ImageBitmap?>(null) }
                    DocumentImageView(
                        title = "Front",
                        bitmap = imageState,
                        imageFill = true
                    )
                    Spacer(Modifier.height(8.dp))
                    Spacer(Modifier.height(8.dp))
                }
            }
        })
    }

    open fun getAccountIssuerIconResourceId(type: String): Int? {
        // Lowercasing lets "VISA" or "Visa" match the same icon. Any unlisted type gives null.
        return when (type.lowercase()) {
            "mastercard" -> R.drawable.mc2
            "amex" -> R.drawable.amex2
            "visa" -> R.drawable.visa2
            "discover" -> R.drawable.dgn2
            else -> null
        }
    }

    open fun getAccountIssuerIconContentDescription(type: String): String {
        // This matches the exact string with no case folding. Any unlisted type gives an empty
        // description.
        val contentDescription =
            when (type) {
                "mastercard" -> "MasterCard"
                "amex" -> "American Express"
                "visa" -> "Visa"
                "discover" -> "Discover"
                else -> ""
            }
        return contentDescription
    }

}
