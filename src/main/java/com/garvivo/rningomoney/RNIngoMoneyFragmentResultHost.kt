package com.garvivo.rningomoney

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactApplicationContext

object RNIngoMoneyFragmentResultHost {
  /**
   * Reuses the fragment already added under TAG (one the fragment manager restored when the
   * activity was recreated) and registers the result listener for this activity either way.
   */
  fun get(activity: FragmentActivity): RNIngoMoneyFragment {
    val fm = activity.supportFragmentManager
    val existing = fm.findFragmentByTag(RNIngoMoneyFragment.TAG) as? RNIngoMoneyFragment
    val fragment = existing ?: RNIngoMoneyFragment()
    // commitNow makes the fragment findable by tag at once, which startIngoSDK relies on.
    if (existing == null) fm.beginTransaction().add(fragment, RNIngoMoneyFragment.TAG).commitNow()
    // Đăng ký listener để nhận kết quả và forward về RN module
    activity.supportFragmentManager.setFragmentResultListener(
      RNIngoMoneyFragment.REQUEST_KEY,
      activity
    ) { _, bundle ->
      // Lấy instance RNIngoMoneyModule
      val reactContext = activity.application.let {
        // The module is looked up when the result arrives. If the app is not a ReactApplication or
        // has no context, the result is dropped.
        val mgr = (it as? ReactApplication)?.reactNativeHost?.reactInstanceManager
        mgr?.currentReactContext as? ReactApplicationContext
      }
      val module = reactContext?.getNativeModule(RNIngoMoneyModule::class.java)
      module?.handleIngoResult(
        bundle.getInt("resultCode"),
        bundle.getString("data")
      )
    }
    return fragment
  }
}
