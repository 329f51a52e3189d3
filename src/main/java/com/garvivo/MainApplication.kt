/*
 * Boots the React Native Android app. It configures the React host with autolinked packages plus a
 * manual list of bridge packages, then runs a fixed chain of SDK setups in onCreate. Those setups
 * share one key store, read once when the object is built. isDebugOrBeta is checked by nearly
 * every setup: debug or beta builds get dev or sandbox keys and WebView debugging, other builds
 * get production keys. Startup spans wrap the SDK work so that its time is measured.
 */
package com.garvivo

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.StrictMode
import android.util.Log
import android.webkit.WebView

import androidx.multidex.MultiDexApplication

import cl.json.ShareApplication

import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.PackageList
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.github.wuxudong.rncharts.MPAndroidChartPackage
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableConfig
import com.kustomer.ui.Kustomer
import com.garvivo.JSBridge.AppLinkPackage
import com.garvivo.JSBridge.AppStartupSpanUtil
import com.garvivo.JSBridge.AppStartupSpanUtilPackage
import com.garvivo.JSBridge.CdipAnalyticsPackage
import com.garvivo.JSBridge.GooglePayPackage
import com.garvivo.JSBridge.IterablePackage
import com.garvivo.JSBridge.RNAdaBotPackage
import com.garvivo.JSBridge.RNAdvertisingIdPackage
import com.garvivo.JSBridge.RNAndroidPropsPackage
import com.garvivo.JSBridge.RNFBSDKPackage
import com.garvivo.JSBridge.RNGooglePayPackage
import com.garvivo.JSBridge.RNKustomerPackage
import com.garvivo.JSBridge.RNSMSPackage
import com.garvivo.JSBridge.RNShakeEventPackage
import com.garvivo.JSBridge.RNSharedGroupPreferencesPackage
import com.garvivo.JSBridge.RNTransUnionDeviceRiskPackage
import com.garvivo.JSBridge.RNWidgetPackage
import com.garvivo.JSBridge.ScreenshotPackage
import com.garvivo.JSBridge.SegmentAnalyticsPackage
import com.garvivo.analytics.CdipAnalytics
import com.garvivo.appsFlyer.AppsFlyerSingleton
import com.garvivo.keystore.KeyStorePackage
import com.garvivo.keystore.Keys
import com.garvivo.rningomoney.RNIngoMoneyPackage
import com.garvivo.secureStorage.SecureStorage
import com.garvivo.util.GeneralUtilPackage
import com.segment.analytics.Analytics
import com.segment.analytics.Middleware
import com.segment.analytics.android.integrations.amplitude.AmplitudeIntegration
import com.segment.analytics.android.integrations.appsflyer.AppsflyerIntegration
import com.segment.analytics.integrations.BasePayload
import com.segment.analytics.integrations.IdentifyPayload

import io.embrace.android.embracesdk.Embrace

import kotlin.jvm.JvmStatic

import org.wonday.orientation.OrientationActivityLifecycle

class MainApplication : MultiDexApplication(), ReactApplication, ShareApplication {
  /**
   * Held once per application object and used by the setup methods to look up keys by name; any
   * lookup may yield null, and each caller handles that in its own way.
   */
  private val keystore = Keys.getInstance().Store

  /**
   * Legacy bridge host: New Architecture off, Hermes on, JS entry module "index", and no developer
   * support in any build.
   */
  override val reactNativeHost: ReactNativeHost =
    object : DefaultReactNativeHost(this) {

      // Turn off New Architecture
      override val isNewArchEnabled: Boolean = false

      // Turn on Hermes
      override val isHermesEnabled: Boolean = true

      override fun getJSMainModuleName(): String = "index"

      // Starts from the autolinked PackageList and appends packages that autolinking does not
      // supply; a package appearing in both lists would be registered twice.
      override fun getPackages(): List<ReactPackage> {
          val packages = PackageList(this).packages
          // Packages that cannot be autolinked yet are added manually here
          packages.add(KeyStorePackage()) // from local project
          packages.add(AppLinkPackage())
          packages.add(RNKustomerPackage())
          packages.add(RNShakeEventPackage())
          packages.add(RNAdvertisingIdPackage())
          packages.add(RNAdaBotPackage())
          packages.add(RNSharedGroupPreferencesPackage())
          packages.add(RNWidgetPackage())
          packages.add(GeneralUtilPackage())
          packages.add(SegmentAnalyticsPackage()) // from local project
          packages.add(RNAndroidPropsPackage()) // from local project
          packages.add(MPAndroidChartPackage())
          packages.add(IterablePackage())
          packages.add(AppStartupSpanUtilPackage())
          packages.add(CdipAnalyticsPackage())
          packages.add(GooglePayPackage())
          // Receives the build flavor so the module can switch environments to match the keys
          // chosen elsewhere.
          packages.add(RNIngoMoneyPackage(isDebugOrBeta()))
          packages.add(RNSMSPackage())
          // Reads the store directly instead of the keystore field; a missing subscriber key
          // passes null into the package.
          packages.add(RNTransUnionDeviceRiskPackage(Keys.getInstance().Store["DEVICE_RISK_SUBSCRIBER_KEY"]))
          packages.add(RNFBSDKPackage())
          packages.add(RNGooglePayPackage())
          packages.add(ScreenshotPackage())
          return packages
      }
      override fun getUseDeveloperSupport(): Boolean = false
    }

  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  /**
   * Built from the package name, e.g. package com.garvivo gives com.garvivo.provider; it must
   * match the FileProvider authority in the manifest.
   */
  override fun getFileProviderAuthority(): String = "${applicationContext.packageName}.provider"

  /**
   * Order matters: Embrace starts first so the later steps fall inside its session. The
   * ANDROID_SDK_INIT span opens before the SDK setups and closes on the last line, so it times
   * orientation, SoLoader, WebView and every SDK setup. JS_RUNTIME_INIT is opened here but not
   * closed.
   */
  override fun onCreate() {
    super.onCreate()
    setupEmbrace()
    AppStartupSpanUtil.getInstance().setStartTime()
    setupSecureStorage()
    teardownSecureStorage()
    StartupDebugUtils.logTimestamp("MainApplication.java START")
    AppStartupSpanUtil.getInstance().startSpan(AppStartupSpanUtil.JS_RUNTIME_INIT)
    AppStartupSpanUtil.getInstance().startSpan(AppStartupSpanUtil.ANDROID_SDK_INIT)
    setupRNOrientation()
    // An empty VmPolicy builder replaces any VM policy with one that detects nothing and applies
    // no penalties.
    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    // Must run before React Native loads its native libraries; the merged mapping resolves library
    // names packed into shared objects.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    // From Android P, WebViews in different processes of one app may not share a data directory,
    // so each secondary process, whose name differs from the package name, gets its own suffix.
    // This must happen before any WebView is created in that process.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val processName = getProcessName()
      if (packageName != processName) {
        WebView.setDataDirectorySuffix(processName)
      }
    }
    if (isDebugOrBeta()) {
      WebView.setWebContentsDebuggingEnabled(isDebugOrBeta())
    }
    setupIterable()
    delayIterableInApp()
    setupAppLink()
    setupAnalytics()
    setupKustomer()
    setupFacebookSDK()
    AppStartupSpanUtil.getInstance().stopSpan(AppStartupSpanUtil.ANDROID_SDK_INIT)
  }

  private fun setupSecureStorage() {
    SecureStorage.getInstance().initialize(this)
  }

  private fun teardownSecureStorage() {
    SecureStorage.getInstance().cleanup()
  }

  private fun setupRNOrientation() {
    registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())
  }

  private fun setupAnalytics() {
    // Debug or beta builds send events to the dev Amplitude project and release builds to prod; a
    // release build with the plain package id takes the prod key.
    val amplitudeAPIKey = if (isDebugOrBeta()) keystore["AMPLITUDE_API_KEY_DEV"] else keystore["AMPLITUDE_API_KEY_PROD"]

    Amplitude.getInstance().initialize(this, amplitudeAPIKey).enableForegroundTracking(this)
    // Setting up the SDK to use dynamic configuration
    Amplitude.getInstance().setUseDynamicConfig(true)
    AppsFlyerLib.getInstance().updateServerUninstallToken(this, keystore["FIREBASE_SENDER_ID"])

    val segmentKey = if (isDebugOrBeta()) keystore["SEGMENT_KEY_DEV"] else keystore["SEGMENT_KEY_PROD"]

    // Create an analytics client with the given context and Segment write key.
    val key: String = AppsflyerIntegration.FACTORY.key()
    // Rewrites identify calls before they reach the destination keyed by the AppsFlyer
    // integration. For example, traits {id: "42"} are forwarded with userId "42". An identify with
    // a missing or empty id is dropped because chain.proceed is never called. All other event
    // types pass through unchanged.
    val middleware: Middleware = Middleware { chain ->
      val payload = chain.payload()
      if (payload.type() == BasePayload.Type.identify) {
        val identifyPayload = payload as IdentifyPayload
        val customerId = identifyPayload.traits().getString("id")

        if (customerId == null || customerId.isEmpty()) {
          // Identify events without a customer id are dropped
          return@Middleware
        }

        val modifiedPayload = identifyPayload.toBuilder().userId(customerId).build()
        chain.proceed(modifiedPayload)
      } else {
        chain.proceed(payload)
      }
    }

    // A missing Segment key throws at segmentKey!!, and the catch logs it, so setup continues
    // without a Segment singleton.
    try {
      val analytics = Analytics.Builder(applicationContext, segmentKey!!)
        .use(AppsflyerIntegration.FACTORY)
        .use(AmplitudeIntegration.FACTORY)
        .trackApplicationLifecycleEvents()
        .collectDeviceId(true)
        .useDestinationMiddleware(key, middleware)
        .build()

      Analytics.setSingletonInstance(analytics)
    } catch (e: Exception) {
      Log.e("SegmentAnalyticsModule", e.message!!)
    }

    CdipAnalytics.setup(this)
 }

  private fun setupIterable() {
    // Iterable handles links with the garvivo scheme and spaces automatic in-app messages 5.0
    // seconds apart.
    val config: IterableConfig = IterableConfig.Builder().setPushIntegrationName("com.garvivo")
      .setInAppDisplayInterval(5.0)
      .setAllowedProtocols(arrayOf("garvivo"))
      .build()
    // Without a key for the current build, Iterable is not initialized.
    val iterableKey = if (isDebugOrBeta()) keystore["ITERABLE_SANDBOX"] else keystore["ITERABLE_PRODUCTION"]
    if (iterableKey != null) {
      IterableApi.initialize(this, iterableKey, config)
    }
  }
  /**
   * Pauses automatic display so that in-app messages do not appear on their own during startup.
   */
  private fun delayIterableInApp() {
    IterableApi.getInstance().inAppManager.setAutoDisplayPaused(true)
  }

  private fun setupAppLink() {
    val devKey = keystore["APPSFLYER_DEV_KEY"]
    if (devKey != null) {
      AppsFlyerSingleton.getInstance().init(devKey, this)
    }
  }

  private fun setupEmbrace() {
    Embrace.getInstance().start(this)
  }

  private fun setupKustomer() {
    // The !! makes the Kustomer key mandatory: if the store has no such key, onCreate throws. The
    // callback only logs the result of init.
    Kustomer.init(this, keystore["KUSTOMER_API_KEY"]!!, null) {
      Log.d("Kustomer", it.toString())
    }
  }

  private fun setupFacebookSDK() {
    // The client token is set before sdkInitialize, which reads it. Automatic app-event logging is
    // off, so only events logged explicitly are sent, while the advertiser ID is collected.
    FacebookSdk.setClientToken(keystore["FB_CLIENT_TOKEN"])
    FacebookSdk.sdkInitialize(this)
    FacebookSdk.setIsDebugEnabled(false)
    FacebookSdk.setAdvertiserIDCollectionEnabled(true)

    FacebookSdk.setAutoLogAppEventsEnabled(false)
    FacebookSdk.fullyInitialize()
  }

  companion object {
    /**
     * Static for Java callers. True for any debug build, or for a release build whose application
     * id is the beta id.
     */
    @JvmStatic
    fun isDebugOrBeta(): Boolean {
      return BuildConfig.DEBUG || BuildConfig.APPLICATION_ID == "com.garvivo.beta"
    }
  }
}
