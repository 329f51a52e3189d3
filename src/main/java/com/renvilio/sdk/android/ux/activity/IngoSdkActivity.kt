package com.renvilio.sdk.android.ux.activity

import android.os.Build
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import com.renvilio.sdk.android.R
import com.renvilio.sdk.kotlin.common.DeviceInfo
import com.renvilio.sdk.kotlin.common.IngoSdkConfiguration
import com.renvilio.sdk.kotlin.common.features.blackbox.BlackBoxProvider
import com.renvilio.sdk.kotlin.ux.IngoSdkTheme
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.initializeIngoSdk
import com.renvilio.sdk.kotlin.ux.json
import java.util.Locale

/**
 * Hosts every SDK screen. It builds the configuration from the extras that IngoSdkSession.start
 * puts, initializes the SDK and shows the navigation graph, which starts at the authorization
 * screen. Screens leave with RESULT_OK and the "ingo_sdk_result" extra.
 */
class IngoSdkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate: restored fragments read the application state as they are created.
        // A recreated activity keeps the running session; a fresh start, or one after the session
        // ended or the process died, initializes the SDK and starts over.
        val restoring = savedInstanceState != null && ingoApplicationState.containsKey(IngoUxState::class)
        if (!restoring) {
            initializeIngoSdk(
                IngoSdkConfiguration.Builder()
                    .sdkAuthorizationToken(intent.getStringExtra("sdkAuthorizationToken") ?: "")
                    .baseUrl(intent.getStringExtra("INGO_BASE_URL") ?: "")
                    .deviceBlackBox(object : BlackBoxProvider {
                        override val blackBox = intent.getStringExtra("deviceBlackbox") ?: ""
                    })
                    .deviceInfo(DeviceInfo("Android", Build.VERSION.RELEASE, Build.MODEL, ""))
                    .loggingEnabled(intent.getBooleanExtra("IS_LOGGING_ENABLED", false))
                    .customerId(intent.getStringExtra("customerIdentifier") ?: "")
                    .theme(intent.getStringExtra("theme")?.let { json.decodeFromString(IngoSdkTheme.serializer(), it) } ?: IngoSdkTheme())
                    .apply { language = Locale.getDefault().language }
                    .iconTintEnabled(intent.getBooleanExtra("icon_tint_enabled", true))
                    .promoCodeEnabled(intent.getBooleanExtra("promo_code_entry_enabled", true))
                    .build()
            )
        }
        // initializeIngoSdk replaces the whole map, so the delegate (night mode) and the context
        // (location) are added after it.
        ingoApplicationState = ingoApplicationState + mapOf(AppCompatDelegate::class to delegate, Context::class to applicationContext)
        if (!intent.getBooleanExtra("IS_DARK_MODE_ALLOWED", true)) {
            delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
        }
        if (!intent.getBooleanExtra("screenshots_enabled", true)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onCreate(if (restoring) savedInstanceState else null)
        setContentView(FragmentContainerView(this).apply { id = R.id.ingo_sdk_nav_host })
        if (!restoring) {
            val host = NavHostFragment.create(R.xml.ingo_sdk_nav_graph)
            supportFragmentManager.beginTransaction()
                .replace(R.id.ingo_sdk_nav_host, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
        }
    }

    /**
     * The session's state goes with its activity: a finishing activity's screens still compose, and
     * read it, until they are destroyed. A new session's activity may have replaced it by then.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing && ingoApplicationState[AppCompatDelegate::class] === delegate) ingoApplicationState = mapOf()
    }
}
