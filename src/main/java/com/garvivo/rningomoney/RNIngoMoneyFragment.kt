/*
 * Hosts the activity-result launcher the SDK session uses and relays each result back through the
 * fragment manager.
 */
package com.garvivo.rningomoney

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

class RNIngoMoneyFragment : Fragment() {
  /**
   * Registered during construction, as the Activity Result API requires; the result code and
   * "ingo_sdk_result" extra are posted under REQUEST_KEY for the listener
   * RNIngoMoneyFragmentResultHost registers.
   */
  val launcher: ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      // Chuyển result vào fragment để forward về RN module
      parentFragmentManager.setFragmentResult(
        REQUEST_KEY, bundleOf(
          "resultCode" to result.resultCode,
          "data" to result.data?.getStringExtra("ingo_sdk_result")
        )
      )
    }
  companion object {
    const val REQUEST_KEY = "SDK_ACTIVITY_RESULT"
    const val TAG = "SdkResultHostFragment"
  }
}
