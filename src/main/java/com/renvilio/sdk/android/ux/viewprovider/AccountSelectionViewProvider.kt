/*
 * Renders an account-picking screen in Compose, with a themed scaffold and top bar, a scrollable
 * account list, a Next button and a legal footer. The chosen account lives only in local
 * remembered state. Tapping a list item toggles that state and reports new picks through
 * onAccountSelected. Next reads the same state and hands the chosen account to nextClicked. The
 * theme needs an AppCompatDelegate fetched from the shared ingoApplicationState map.
 */
package com.renvilio.sdk.android.ux.viewprovider

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

internal class AccountSelectionViewProvider: IngoSdkComposables() {

    /**
     * This view is for selecting an account.
     *
     * @param accounts a list of eligible accounts to attempt to select from
     * @param navigationBackClicked a callback to notify when the back button is clicked
     * @param moreClicked called when the more menu button is clicked
     * @param nextClicked called when the next button is clicked
     * @param onAccountSelected called when an account is selected
     */
    @Composable
    fun View(
        accounts: List<Account>,
        navigationBackClicked: () -> Unit,
        moreClicked: () -> Unit,
        nextClicked: (account: Account) -> Unit,
        onAccountSelected: (account: Account) -> Unit
    ) {
        // Null means nothing is chosen. The same state object is handed to every list item, and
        // the Next button reads it. It survives recomposition but not activity recreation, because
        // it uses remember rather than rememberSaveable.
        val selectedAccount = remember {
            mutableStateOf<Account?>(null)
        }

        // The delegate is looked up by its class key. The cast is non-null, so this throws if
        // nothing is stored under that key when the screen is composed.
        val appCompatDelegate = ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate
        IngoSdkMaterialTheme (
            delegate = appCompatDelegate) {
            // The container colour comes from the current theme's backgroundColor string via
            // parseColor, which throws on a string it cannot parse.
            Scaffold(
                topBar = {
                    TopAppBar(
                        navigationOnClick = navigationBackClicked,
                        navigationIcon = R.drawable.ic_baseline_close_24,
                        actions = moreClicked
                    )
                },
                containerColor = Color(android.graphics.Color.parseColor(currentTheme().backgroundColor))
            ) { padding ->
                Column(
                    modifier = Modifier
                        .padding(padding)
                        .fillMaxSize()
                ) {
                    // Weight 1 gives this column all the height left inside the scaffold padding.
                    Column(
                        modifier = Modifier
                            .weight(1.0f)
                            .fillMaxWidth()
                    ) {
                        PrimaryText(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                            text = stringResource(
                                id = R.string.ingo_select_account_header
                            ),
                            style = ingoTypography.headlineSmall
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // This column also has weight 1, so the header, button and footer keep
                        // their space and only the account list scrolls when it is too tall.
                        Column(
                            modifier = Modifier
                                .padding(horizontal = 16.dp, vertical = 0.dp)
                                .weight(1.0f)
                                .verticalScroll(rememberScrollState())
                        ) {
                            accounts.forEachIndexed { index, account ->
                                FundingDestinationListItem(account = account, onSelection = {
                                    if (selectedAccount.value == it) {
                                        selectedAccount.value = null
                                    } else {
                                        selectedAccount.value = it
                                        onAccountSelected(it)
                                    }
                                }, selectedAccount = selectedAccount)


                                // Only put a spacer if we're not on the last item
                                if (index < accounts.size - 1) {
                                    // With three accounts, indices 0 and 1 get a gap and index 2
                                    // does not, giving two gaps.
                                    Spacer(modifier = Modifier.height(10.dp))
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // The button is disabled while nothing is selected, and the let guard
                        // skips nextClicked if the click still arrives with null.
                        MajorButton(
                            text = stringResource(
                                id = R.string.ingo_next
                            ),
                            onClick = {
                                selectedAccount.value?.let {
                                    nextClicked(it)
                                }
                            },
                            enabled = selectedAccount.value != null
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // Legal Footer
                        LegalDisclaimer()
                        // Bottom margin below the footer, matching the 16dp gaps used above.
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }
            }
        }
    }
}
