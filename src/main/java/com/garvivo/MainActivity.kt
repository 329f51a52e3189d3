package com.garvivo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.garvivo.JSBridge.RNAdaBot
import com.garvivo.rningomoney.RNIngoMoneyFragmentResultHost

/**
 * The launcher: hosts the React Native screens (old architecture, as MainApplication sets) and the
 * fragment that launches the check-deposit SDK.
 */
class MainActivity : ReactActivity() {
  override fun getMainComponentName(): String = "garvivo"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
    DefaultReactActivityDelegate(this, mainComponentName, false)

  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.AppTheme)
    // The saved state brings back the launcher fragment and its launch's request code, so the SDK's
    // result reaches a recreated activity, whose result listener the host registers again.
    super.onCreate(savedInstanceState)
    RNIngoMoneyFragmentResultHost.get(this)
  }

  // singleTask: garvivo:// links from widgets and notifications arrive here.
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The web view closes on a deep link and hands it back; it is opened like any other link.
    val deepLink = data?.getStringExtra(RNAdaBot.DEEPLINK)
    if (resultCode == RNAdaBot.WEBVIEW_ACTIVITY_RESULT && deepLink != null) {
      onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)))
    }
  }
}
