/*
 * Builds the customer support screen in Compose: a top bar, a header icon, one row for each
 * configured contact channel, and a legal disclaimer at the bottom. On each composition, View
 * reads the configuration and the AppCompatDelegate from the shared ingoApplicationState, so both
 * must be registered there first. Row taps and the navigation icon go straight to the
 * constructor's callbacks.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Customer service: live chat, email and phone, as the configuration describes them.
 */
class CustomerServiceFragmentViewProvider(
    private val headerIconDrawableRes: Int,
    private val onCallClicked: () -> Unit,
    private val onLiveChatClicked: () -> Unit,
    private val onEmailUsClicked: () -> Unit,
    private val onNavigationClicked: () -> Unit = {},
) : IngoSdkComposables() {

    @Composable
    fun View() {
        // If the configuration or its customerServiceConfiguration is missing, support is null and
        // no contact row is drawn. Only the icon, the disclaimer and the spacers remain.
        val support = (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()?.customerServiceConfiguration
        // Both lookups use unchecked casts, so a missing or wrong entry in the application state
        // makes the cast throw.
        IngoSdkMaterialTheme(ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate) {
            Scaffold(
                topBar = {
                    TopAppBar(title = stringResource(R.string.ingo_customer_support), navigationOnClick = onNavigationClicked, showActions = false)
                },
                containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
            ) { padding ->
                Column(modifier = Modifier.fillMaxSize().padding(padding), horizontalAlignment = Alignment.CenterHorizontally) {
                    // parseColor throws IllegalArgumentException when the theme's colour string is
                    // not a valid colour. The same applies to the background colour above.
                    IngoIcon(painterResource(headerIconDrawableRes), size = 80, tint = android.graphics.Color.parseColor(currentTheme().secondaryColor))
                    Spacer(modifier = Modifier.height(16.dp))
                    support?.chatSupport?.let {
                        // A null availability shows as an empty string. Only the chat row passes
                        // true as the fourth argument.
                        CustomerServiceRow(stringResource(R.string.ingo_live_chat), it.availability ?: "", it.description, true, onLiveChatClicked)
                    }
                    support?.emailSupport?.let {
                        CustomerServiceRow(stringResource(R.string.ingo_email_us), it.availability ?: "", it.email, false, onEmailUsClicked)
                    }
                    support?.phoneSupport?.let {
                        CustomerServiceRow(stringResource(R.string.ingo_call_us), it.availability ?: "", it.number, false, onCallClicked)
                    }
                    // The weighted spacer takes all the leftover height, which pushes the
                    // disclaimer to the bottom of the screen.
                    Spacer(modifier = Modifier.weight(1f))
                    LegalDisclaimer()
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}

/**
 * Builds the screen with no-op callbacks and the default navigation handler. It still reads the
 * shared application state, so that state must be filled in.
 */
@Composable
fun customerServicePreview() {
    CustomerServiceFragmentViewProvider(
        headerIconDrawableRes = R.drawable.ic_question_status_icon,
        onCallClicked = { },
        onLiveChatClicked = { },
        onEmailUsClicked = { }
    ).View()
}
