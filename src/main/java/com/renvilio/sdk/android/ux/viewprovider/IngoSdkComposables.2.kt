package com.renvilio.sdk.android.ux.viewprovider

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.getIngoApplicationState
import com.renvilio.sdk.kotlin.ux.getIngoLogging

open class IngoSdkComposables : IngoComposable() {
    @Composable
    fun FundingDestinationListItem(
        account: Account,
        onSelection: (Account) -> Unit,
        selectedAccount: MutableState<Account?>,
    ) {
        // Rows match by accountId, not by object identity, so a different Account instance with
        // the same id still shows as selected.
        val isSelected = selectedAccount.value?.accountId == account.accountId

        val widthDp: Dp
        val color: Int

        // Selected rows get a thicker border in the theme's secondary color
        if (isSelected) {
            widthDp = 3.dp
            // parseColor throws IllegalArgumentException on a malformed string, so theme colors
            // must be valid color strings such as "#RRGGBB".
            color = android.graphics.Color.parseColor(currentTheme().secondaryColor)
        } else {
            widthDp = 1.dp
            color = android.graphics.Color.parseColor(currentTheme().tertiaryColor)
        }

        // RoundedCornerShape(10) takes a percent of the shorter side. A row holding the 50dp icon
        // with 4dp padding each way is 58dp tall, giving corners of about 5.8dp.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = isSelected,
                        onClick = { onSelection(account) },
                    ).border(widthDp, Color(color), RoundedCornerShape(10))
                    .padding(4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no icon resource for the issuer the image is left out, but the spacer below
            // still indents the nickname by 8dp.
            getAccountIssuerIconResourceId(account.accountIssuer)?.let {
                Image(
                    painter = painterResource(it),
                    contentDescription = getAccountIssuerIconContentDescription(account.accountIssuer),
                    modifier = Modifier.height(50.dp).width(50.dp),
                )
            }

            Spacer(modifier = Modifier.width(8.dp))

            // weight(1f) gives the nickname all width left over after the icon and spacer.
            PrimaryText(
                modifier =
                    Modifier
                        .weight(1f),
                text = account.accountNickname,
            )
        }
    }

    @Composable
    fun IngoCircularProgressIndicator() {
        CircularProgressIndicator(
            color = Color(android.graphics.Color.parseColor(currentTheme().secondaryColor)),
        )
    }

    /**
     * The default navigation click only logs, so callers that need back navigation must pass their
     * own lambda.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TopAppBar(
        title: String = "",
        navigationOnClick: () -> Unit =
            {
                getIngoLogging().d("Default Navigation Click Lambda")
            },
        navigationIcon: Int = R.drawable.ic_baseline_arrow_back_24,
        navigationIconDescription: String = stringResource(R.string.ingo_default_navigation_icon_content_description),
        containerColor: Color = Color.Transparent,
        showActions: Boolean = true,
        actions: () -> Unit = {},
        showNavigation: Boolean = true,
        actionsEnabled: Boolean = true,
        navigationTint: Int = android.graphics.Color.parseColor(currentTheme().primaryColor),
    ) {
        CenterAlignedTopAppBar(
            title = {
                topAppBarTitle(title)
            },
            navigationIcon = {
                if (showNavigation) {
                    topAppBarNavigationIcon(
                        navigationOnClick,
                        navigationIcon,
                        navigationIconDescription,
                        navigationTint,
                    )
                }
            },
            actions = {
                if (showActions) {
                    topAppBarActions(actions, actionsEnabled)
                }
            },
            colors =
                TopAppBarDefaults.topAppBarColors(containerColor = containerColor),
        )
    }

    @Composable
    fun LegalDisclaimer() {
        // The cast throws unless an IngoUxState is registered in the application state before this
        // is composed.
        val state = getIngoApplicationState().get(IngoUxState::class) as IngoUxState
        val configurationResponse = state.configurationResponse()
        // The bundled default text is shown whenever there is no configuration response or it
        // carries no legalDisclaimer.
        PrimaryText(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 0.dp),
            text =
                configurationResponse?.legalDisclaimer
                    ?: stringResource(R.string.ingo_default_legal_disclaimer),
            style = ingoTypography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
