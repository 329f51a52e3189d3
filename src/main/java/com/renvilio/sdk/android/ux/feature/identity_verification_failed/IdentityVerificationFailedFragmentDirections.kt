/*
 * Exposes a typed navigation action from the identity verification failure screen to customer
 * service.
 */
package com.renvilio.sdk.android.ux.feature.identity_verification_failed

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renvilio.sdk.android.R

public class IdentityVerificationFailedFragmentDirections private constructor() {
  public companion object {
    /**
     * ActionOnlyNavDirections carries only the action id, so no arguments are passed.
     */
    public fun actionIdentityVerificationFailedFragmentToCustomerServiceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_identityVerificationFailedFragment_to_customerServiceFragment)
  }
}
