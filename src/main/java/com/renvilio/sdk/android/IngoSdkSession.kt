package com.renvilio.sdk.android

import android.content.Context
import android.content.Intent
import android.util.Patterns
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.material3.Typography
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import com.renvilio.sdk.android.ux.activity.IngoSdkActivity
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.android.ux.theme.setIngoTypography
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalyticsManager
import com.renvilio.sdk.kotlin.common.analytics.IngoDefaultAnalytics
import com.renvilio.sdk.kotlin.ux.IngoSdkTheme
import com.renvilio.sdk.kotlin.ux.ingoLogging
import java.net.URL

/**
 * Ingo Money Android SDK Session
 *
 * This is the primary class for interfacing with the Ingo Money Android SDK.
 *
 * # Use
 * ## With Activity
 * ```kotlin
 *  IngoSdkSession.Builder(this)
 *      .sdkAuthorizationToken(SDK_AUTH_TOKEN)
 *      .baseUrl(SDK_BASE_URL)
 *      .customerId(CUSTOMER_ID)
 *      .fraudforceDeviceBlackbox(FRAUD_FORCE_BB)
 *      .activityResultLauncher(registerIngoSdkLauncher())
 *      .build()
 *      .start(::onSuccess) { error -> onError(error) }
 *  ```
 *
 * ## With Fragment (Recommended)
 * By Context
 * ```kotlin
 *  IngoSdkSession.Builder(requireContext())
 *      .sdkAuthorizationToken(SDK_AUTH_TOKEN)
 *      .baseUrl(SDK_BASE_URL)
 *      .customerId(CUSTOMER_ID)
 *      .fraudforceDeviceBlackbox(FRAUD_FORCE_BB)
 *      .activityResultLauncher(registerIngoSdkLauncher())
 *      .build()
 *      .start(::onSuccess) { error -> onError(error) }
 *  ```
 *  By Activity
 * ```kotlin
 *  IngoSdkSession.Builder(requireActivity())
 *      .sdkAuthorizationToken(SDK_AUTH_TOKEN)
 *      .baseUrl(SDK_BASE_URL)
 *      .customerId(CUSTOMER_ID)
 *      .fraudforceDeviceBlackbox(FRAUD_FORCE_BB)
 *      .activityResultLauncher(registerIngoSdkLauncher())
 *      .build()
 *      .start(::onSuccess) { error -> onError(error) }
 *  ```
 *
 * ## Error Handling
 * ```kotlin
 * private fun onError(error: Exception) {
 *      when (error) {
 *          is IllegalArgumentException -> { }
 *          is IllegalStateException -> { }
 *          is Exception -> { }
 *      }
 *  ```
 *
 * ## SDK Success Notification
 * ```kotlin
 * private fun onSuccess() {
 *
 * }
 * ```
 *
 * ## SDK Result Handler
 * ```kotlin
 * private fun registerIngoSdkLauncher(): ActivityResultLauncher<Intent> {
 *      return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
 *          when (it.resultCode) {
 *              Activity.RESULT_CANCELED -> {
 *                  // SDK was cancelled by the user
 *              }
 *              Activity.RESULT_OK -> {
 *                  // SDK completed successfully
 *              }
 *              else -> {
 *                  // Some other error...
 *              }
 *          }
 *      }
 *  }
 * ```
 */
public class IngoSdkSession private constructor(
    private val sdkAuthorizationToken: String,
    private val baseUrl: String,
    private val deviceBlackBox: String,
    private val customerId: String,
    private val isLoggingEnabled: Boolean,
    private val theme: IngoSdkTheme?,
    private val isIconTintEnabled: Boolean,
    private val isPromoCodeEnabled: Boolean,
    private val typography: Typography,
    private val misnapLicense: String,
    private val isDarkModeAllowed: Boolean,
    private val analytics: IngoAnalytics,
    private val activityResultLauncher: ActivityResultLauncher<Intent>?,
    private val context: Context,
    private val isScreenshotEnabled: Boolean,
    private val accountIdToFund: String?
) {

    /**
     * Checks the required fields in order and throws IllegalArgumentException on the first
     * failure, so onFailure can tell bad input apart from other errors. Returns the launcher as
     * non-null so start() need not check it again.
     */
    private fun validate(): ActivityResultLauncher<Intent> {
        if (sdkAuthorizationToken.isBlank()) throw IllegalArgumentException("sdkAuthorizationToken cannot be blank")

        if (baseUrl.isBlank()) throw IllegalArgumentException("baseUrl cannot be blank")

        // Any parse error is rethrown as IllegalArgumentException, keeping only its message.
        try {
            URL(baseUrl).also { ingoLogging.d(it.toString()) }
        } catch (ex: Exception) {
            throw IllegalArgumentException("baseUrl was invalid: ${ex.message}")
        }

        if (!Patterns.WEB_URL.matcher(baseUrl.toLowerCase(Locale.current)).matches())
            throw IllegalArgumentException("baseUrl did not match Patterns.WEB_URL")

        if (deviceBlackBox.isBlank()) throw IllegalArgumentException("FraudForce device blackbox cannot be blank")

        if (customerId.isBlank()) throw IllegalArgumentException("customerId cannot be blank")

        return activityResultLauncher ?: throw IllegalArgumentException("activityResultLauncher cannot be null")
    }

    /**
     * Starts the Ingo SDK and runs through the registration flow
     *
     * @param onSuccess is a callback for when the SDK starts successfully
     * @param onFailure is a callback for when the SDK initialization has failed
     */
    public fun start(onSuccess: () -> Unit = {}, onFailure: (Exception) -> Unit) {
        // Every step sits inside one try, so a failure in validate(), typography, analytics setup
        // or launch is passed to onFailure instead of being thrown. If onSuccess itself throws,
        // onFailure is also called.
        try {
            val activityResultLauncher = validate()

            val sdkIntent = Intent(context, IngoSdkActivity::class.java).also {
                it.putExtra("INGO_BASE_URL", baseUrl)
                it.putExtra("sdkAuthorizationToken", sdkAuthorizationToken)
                it.putExtra("customerIdentifier", customerId)
                it.putExtra("deviceBlackbox", deviceBlackBox)
                it.putExtra("IS_LOGGING_ENABLED", isLoggingEnabled)
                it.putExtra("icon_tint_enabled", isIconTintEnabled)
                it.putExtra("promo_code_entry_enabled", isPromoCodeEnabled)
                // The extra is omitted when the account id is null or blank, rather than sent as
                // an empty value.
                if (!accountIdToFund.isNullOrBlank())
                    it.putExtra("account_to_fund", accountIdToFund)
                // The theme is passed as its toString() text.
                theme?.let { theme ->
                    it.putExtra("theme", theme.toString())
                }
                // The license extra is only added when non-blank. The default "" sends nothing.
                if (misnapLicense.isNotBlank())
                    it.putExtra("misnap_license_key", misnapLicense)
                it.putExtra("IS_DARK_MODE_ALLOWED", isDarkModeAllowed)
                it.putExtra("screenshots_enabled", isScreenshotEnabled)
            }
            // Typography and analytics are set process-wide, and only after validation passes. A
            // rejected session therefore leaves the previous settings in place, and the new ones
            // are in place before the activity is launched.
            typography.setIngoTypography()
            IngoAnalyticsManager.setAnalytics(analytics)
            activityResultLauncher.launch(sdkIntent)
            // onSuccess runs once the launch call returns. The SDK's own result comes later,
            // through the ActivityResultLauncher callback.
            onSuccess.invoke()
        } catch (ex: Exception) {
            onFailure.invoke(ex)
        }
    }

    /**
     *  Builder class for the SDK session; generally speaking, you should only need one reference to a singleton session
     *  in order to validate and initialize the SDK
     *
     * @property fromContext application context
     * @property sdkAuthorizationToken Session JWT token
     * @property baseUrl Base URL where the Ingo server resides
     * @property customerId An unique identifier for your end user
     * @property deviceBlackBox FraudForce device blackbox to associate the new Ingo sub-account for fraud detection
     * @property activityResultLauncher where the result of the SDK is sent when handling receiving back
     */
    public class Builder(private val fromContext: Context) {
        /**
         * Required strings start empty, so build() always succeeds. Values that were never set
         * only fail later, in start(), as blank-field errors.
         */
        private var sdkAuthorizationToken: String = ""
        private var baseUrl: String = ""
        private var deviceBlackBox: String = ""
        private var customerId: String = ""
        private var isLoggingEnabled = false
        private var theme: IngoSdkTheme? = null
        /**
         * Icon tint, promo code, dark mode and screenshots all default to enabled, and logging to
         * disabled.
         */
        private var isIconTintEnabled = true
        private var isPromoCodeEnabled = true
        private var accountIdToFund: String? = null
        private var typography: Typography = ingoTypography
        private var isDarkModeAllowed = true
        private var misnapLicense = ""
        /**
         * Each Builder gets its own default analytics instance unless analytics() replaces it.
         */
        private var analytics: IngoAnalytics = IngoDefaultAnalytics()
        private var isScreenshotEnabled = true

        /**
         * Left null until activityResultLauncher() is called. validate() rejects a null launcher.
         */
        private var activityResultLauncher: ActivityResultLauncher<Intent>? = null

        public fun sdkAuthorizationToken(sdkAuthorizationToken: String): Builder {
            this.sdkAuthorizationToken = sdkAuthorizationToken
            return this
        }

        public fun baseUrl(baseUrl: String): Builder {
            this.baseUrl = baseUrl
            return this
        }

        public fun customerId(customerId: String): Builder {
            this.customerId = customerId
            return this
        }

        public fun fraudforceDeviceBlackbox(deviceBlackBox: String): Builder {
            this.deviceBlackBox = deviceBlackBox
            return this
        }

        public fun activityResultLauncher(activityResultLauncher: ActivityResultLauncher<Intent>): Builder {
            this.activityResultLauncher = activityResultLauncher
            return this
        }

        public fun isLoggingEnabled(enabled: Boolean): Builder {
            isLoggingEnabled = enabled
            return this
        }

        public fun theme(theme: IngoSdkTheme): Builder {
            this.theme = theme
            return this
        }

        public fun typography(typography: Typography): Builder {
            this.typography = typography
            return this
        }

        public fun isIconTintEnabled(enabled: Boolean): Builder {
            isIconTintEnabled = enabled
            return this
        }

        public fun isPromoCodeEnabled(enabled: Boolean): Builder {
            isPromoCodeEnabled = enabled
            return this
        }

        public fun isDarkModeAllowed(isDarkModeAllowed: Boolean): Builder {
            this.isDarkModeAllowed = isDarkModeAllowed
            return this
        }

        public fun analytics(analytics: IngoAnalytics): Builder {
            this.analytics = analytics
            return this
        }

        public fun isScreenshotEnabled(isScreenshotEnabled: Boolean): Builder {
            this.isScreenshotEnabled = isScreenshotEnabled
            return this
        }

        public fun accountIdToFund(accountIdToFund: String): Builder {
            this.accountIdToFund = accountIdToFund
            return this
        }

        public fun misnapLicense(misnapLicense: String): Builder {
            this.misnapLicense = misnapLicense
            return this
        }

        /**
         * Builds a new IngoSdkSession from the values set on this Builder
         */
        public fun build(): IngoSdkSession {
            // No validation happens here. It is deferred to start(). context is named but kept in
            // its positional slot, so the following arguments still bind in order.
            return IngoSdkSession(
                sdkAuthorizationToken,
                baseUrl,
                deviceBlackBox,
                customerId,
                isLoggingEnabled,
                theme,
                isIconTintEnabled,
                isPromoCodeEnabled,
                typography,
                misnapLicense,
                isDarkModeAllowed,
                analytics,
                activityResultLauncher,
                context = fromContext,
                isScreenshotEnabled,
                accountIdToFund,
            )
        }
    }
}
