/*
 * Shows a Compose amount-entry screen on top of CheckAmountFragment. It reuses the base class's
 * confirm call, failure states and progress, and overrides its module name and funds-timing
 * action. What the close icon does depends on whether the arguments carried an OCR amount.
 */
package com.renvilio.sdk.android.ux.feature.transaction.enter_amount

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.ux.feature.transaction.confirm_amount.CheckAmountFragment
import com.renvilio.sdk.android.ux.viewprovider.EnterAmountFragmentViewProvider

/**
 * The amount keyed in by hand, in cents. Reached from the capture when OCR read no amount (close
 * leaves the SDK) or from the confirm-amount screen (back returns to it).
 */
class EnterAmountFragment : CheckAmountFragment() {

    override fun screenName(): String = "EnterAmount"

    /**
     * Module name, also passed to customerExitSdk when the customer leaves from this screen.
     */
    override val module = "ENTER_AMOUNT"

    /**
     * Replaces the base class's action, so the funds-timing step starts from this screen's
     * navigation destination.
     */
    override val fundsTimingAction = R.id.action_enterAmountFragment_to_fundsTimingFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // An OCR amount of -1 in the arguments marks that no amount was read. In that case
                // the icon exits the SDK; otherwise it pops back to the previous screen.
                val noOcrAmountFromApi = getOcrAmountFromArguments() == -1L
                EnterAmountFragmentViewProvider(
                    failure = failure,
                    failureAction = failureAction,
                    retryAction = retryAction,
                    progressShowing = progressShowing,
                    nextClicked = { cents -> confirmAmount(cents) },
                    navigationIconClicked = {
                        trackNavigationPressed()
                        if (noOcrAmountFromApi) {
                            customerExitSdk(module, transactionReferenceNumberFromArgs)
                        } else {
                            findNavController().popBackStack()
                        }
                    },
                    noOcrAmountFromApi = noOcrAmountFromApi
                ).View()
            }
        }
}
