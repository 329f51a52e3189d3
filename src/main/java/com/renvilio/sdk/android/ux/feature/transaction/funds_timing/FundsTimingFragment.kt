/*
 * Renders the funds-timing choice from two sources: the confirm-amount response in the arguments
 * and the account nickname from the session map. The view provider reports the chosen timing
 * through updateFundsTiming into selectedTiming. Submitting then builds the confirm-details bundle
 * from that timing, all incoming arguments, and any promo-code entries found in the current back
 * stack entry's saved state. Back pops this screen, and the menu opens the more menu with the same
 * arguments.
 */
package com.renvilio.sdk.android.ux.feature.transaction.funds_timing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.FundsTimingFragmentViewProvider
import com.renvilio.sdk.kotlin.common.constants.FundsTiming
import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * Money in minutes or in days for the confirmed amount. The confirm-details screen follows with
 * SELECTED_TIMING; a promo code it handed back (on its back arrow) is passed on again.
 */
class FundsTimingFragment : SdkComposeFragment() {

    override fun screenName(): String = "FundsTiming"

    /**
     * Only the provider's callback sets this value. Submit dereferences it with !!, so the
     * provider must have reported a timing before the submit callback fires.
     */
    private var selectedTiming: FundsTiming? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                val response = getConfirmAmountResponseFromArguments()
                // The account is optional: a missing or differently typed session entry gives a
                // null nickname.
                val account = (ingoApplicationState[IngoUxState::class] as IngoUxState).sessionMap[Account::class] as? Account
                FundsTimingFragmentViewProvider(
                    amountState = mutableStateOf(response.checkAmountInCents),
                    accountNicknameState = mutableStateOf(account?.accountNickname),
                    confirmAmountResponseState = mutableStateOf(null),
                    confirmAmountResponse = response,
                    updateFundsTiming = { selectedTiming = it },
                    onSubmitClick = {
                        val handedBack = findNavController().currentBackStackEntry?.savedStateHandle
                        val bundle = bundleOf("SELECTED_TIMING" to selectedTiming!!.value).apply {
                            // The arguments are copied after SELECTED_TIMING is set, so an
                            // incoming SELECTED_TIMING key would replace the new choice.
                            putAll(arguments)
                            // Only string values under these two keys are copied, and each only
                            // when the back stack entry's saved state holds it.
                            listOf("KEY_PROMO_CODE_STRING", "KEY_PROMO_CODE_RESPONSE").forEach { key ->
                                handedBack?.get<String>(key)?.let { putString(key, it) }
                            }
                        }
                        findNavController().navigate(R.id.action_fundsTimingFragment_to_confirmTransactionDetailsFragment, bundle)
                    },
                    navigationClicked = {
                        trackNavigationPressed()
                        findNavController().popBackStack()
                    },
                    moreClicked = {
                        trackMenuPressed()
                        findNavController().navigate(R.id.action_fundsTimingFragment_to_moreMenuFragment, arguments)
                    }
                ).View()
            }
        }
}
