/*
 * Supplies navigation directions for leaving the document-capture screen. Each factory wraps one
 * navigation-graph action ID in an argument-free NavDirections that a NavController can follow.
 */
package com.renvilio.sdk.android.ux.feature.manual_verification

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.renvilio.sdk.android.R

/**
 * The private constructor leaves the companion factories as the only way in.
 */
class CaptureIdentityDocumentsFragmentDirections private constructor() {
    companion object {
        fun actionManualVerificationUploadFragmentToIdentityDocumentsUploadedFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_manualVerificationUploadFragment_to_identityDocumentsUploadedFragment)

        fun actionManualVerificationUploadFragmentToMoreMenuFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_manualVerificationUploadFragment_to_moreMenuFragment)
    }
}
