/*
 * Builds the argument-free navigation action from the load failure screen to customer service,
 * wrapping only its action id in ActionOnlyNavDirections.
 */
package com.renvilio.sdk.android.ux.feature.transaction.load_failure

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renvilio.sdk.android.R

class TransactionLoadFailureFragmentDirections private constructor() {
  companion object {
    fun actionTransactionLoadFailureFragmentToCustomerServiceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_transactionLoadFailureFragment_to_customerServiceFragment)
  }
}
