/*
 * Supplies the confirm-amount screen on top of the shared CheckAmountFragment logic. It fixes the
 * module name and the funds timing action, shows the OCR amount from the arguments, and confirms
 * that same amount. Change amount forwards this screen's arguments unchanged to the amount entry
 * screen, so that screen gets the same transaction reference and OCR amount.
 */
package com.renvilio.sdk.android.ux.feature.transaction.confirm_amount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.ux.viewprovider.ConfirmCheckAmountComposableProvider

/**
 * "Is $X the value of your check?": Confirm confirms the OCR amount, Change amount goes to the
 * amount entry, X and back leave the SDK.
 */
class ConfirmCheckAmountFragment : CheckAmountFragment() {

    override fun screenName(): String = "ConfirmCheckAmount"

    override val module = "CONFIRM_CHECK_AMOUNT"

    override val fundsTimingAction = R.id.action_confirmCheckAmountFragment_to_fundsTimingFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate attaches the shared result and failure observers before the back callback
        // is added here.
        super.onCreate(savedInstanceState)
        // Back exits the SDK with the transaction reference instead of popping to the previous
        // screen.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                customerExitSdk(module, transactionReferenceNumberFromArgs)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Confirm reads the OCR amount from the arguments again rather than reusing a
                // captured value. The amount is in cents, the unit that confirmAmount takes.
                ConfirmCheckAmountComposableProvider(
                    progressShowing = progressShowing,
                    checkAmountPennies = getOcrAmountFromArguments(),
                    confirmClicked = { confirmAmount(getOcrAmountFromArguments()) },
                    otherAmountClicked = {
                        findNavController().navigate(R.id.action_confirmCheckAmountFragment_to_enterAmountFragment, arguments)
                    },
                    exitClicked = {
                        trackNavigationPressed()
                        customerExitSdk(module, transactionReferenceNumberFromArgs)
                    },
                    failure = failure,
                    failureAction = failureAction,
                    retryAction = retryAction
                ).View()
            }
        }
}
