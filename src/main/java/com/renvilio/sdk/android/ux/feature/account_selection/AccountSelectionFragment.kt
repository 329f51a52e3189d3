/*
 * Shows the session customer's accounts. On Next, it stores the chosen account in the UX state's
 * session map and moves to the check capture with a flag marking that the user came from here. The
 * hardware back button and the navigation icon both leave the SDK with this module's name. Only
 * the More button stays inside the SDK, opening the menu.
 */
package com.renvilio.sdk.android.ux.feature.account_selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.AccountSelectionViewProvider
import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Lets the customer pick the account to fund when there are several; the choice is kept for the
 * session and the check capture follows.
 */
class AccountSelectionFragment : SdkComposeFragment() {

    override fun screenName(): String = "AccountSelection"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so the callback goes away with the
        // fragment; it always exits instead of popping the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                customerExitSdk(MODULE)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                val uxState = ingoApplicationState[IngoUxState::class] as IngoUxState
                // With no customer response the list is empty. Tapping an account does nothing
                // here; only the account passed to Next is stored, under the Account class key.
                AccountSelectionViewProvider().View(
                    accounts = uxState.customerResponse()?.accounts ?: listOf(),
                    navigationBackClicked = {
                        trackNavigationPressed()
                        customerExitSdk(MODULE)
                    },
                    moreClicked = {
                        trackMenuPressed()
                        findNavController().navigate(R.id.action_accountSelectionFragment_to_moreMenuFragment)
                    },
                    nextClicked = { account ->
                        uxState.sessionMap[Account::class] = account
                        findNavController().navigate(
                            R.id.action_accountSelectionFragment_to_captureCheckImagesFragment,
                            bundleOf("IS_FROM_ACCOUNT_SELECTION" to true)
                        )
                    },
                    onAccountSelected = {}
                )
            }
        }

    private companion object {
        /**
         * Module name passed to customerExitSdk on each exit from this screen.
         */
        const val MODULE = "ACCOUNT_SELECTION"
    }
}
