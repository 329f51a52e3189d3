/*
 * Provides an abstract base for SDK screens that inflates a layout, reads values from navigation
 * arguments, sends analytics events and ends the host activity with a serialized result. Errors
 * reach a Compose dialog through three MutableState fields: a handler sets failure, failureAction
 * and sometimes retryAction, and the dialog runs those lambdas when the user responds. Most
 * failure actions first clear the three states through resetFailureMutables, then either finish
 * the activity with an "ingo_sdk_result" extra or only record a dismiss event. Analytics, UX
 * configuration and customer data all come from casts on ingoApplicationState. Subclasses must
 * assign both permission launchers before calling the matching launch helpers.
 */
package com.renvilio.sdk.android.common.core.platform

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import com.renvilio.sdk.kotlin.common.analytics.defaultProperties
import com.renvilio.sdk.kotlin.common.constants.FundsTiming
import com.renvilio.sdk.kotlin.common.constants.InDaysFundsTiming
import com.renvilio.sdk.kotlin.common.constants.InMinutesFundsTiming
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.exception.Failure.FeatureFailure
import com.renvilio.sdk.kotlin.common.core.http.response.ErrorResponse
import com.renvilio.sdk.kotlin.common.features.check_images.model.OcrResponse
import com.renvilio.sdk.kotlin.common.features.configuration.model.ModuleExitMessage
import com.renvilio.sdk.kotlin.common.features.confirm_amount.model.ConfirmAmountResponse
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import com.renvilio.sdk.kotlin.common.model.result.BaseIngoSdkResult
import com.renvilio.sdk.kotlin.common.model.result.IngoSdkResult
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.ingoLogging
import com.renvilio.sdk.kotlin.ux.json
import kotlinx.serialization.json.Json

/**
 * Subclasses supply screenName for analytics and layoutId for the view. Everything else here is
 * shared helpers that read arguments, report failures and close the SDK activity.
 */
@Suppress("unused", "PropertyName")
abstract class BaseFragment : Fragment() {

    /**
     * Stored under the "ScreenName" property of every analytics event this class sends.
     */
    abstract fun screenName(): String

    /**
     * Layout to inflate
     *
     * @return layout resource id
     */
    @Deprecated("Use Compose UX!")
    abstract fun layoutId(): Int

    /**
     *  Compose state observed by the failure dialog: the current failure, the action run when the
     *  dialog is dismissed or exited, and an optional retry action.
     */

    val failure: MutableState<Failure?> = mutableStateOf(null)

    /**
     * Run by the dialog when it is dismissed or exited. The handlers below fill it with a lambda
     * that usually clears the failure state and may finish the activity.
     */
    val failureAction: MutableState<(() -> Unit)?> = mutableStateOf(null)

    /**
     * Set to a non-null lambda only by the private retry handler. Every other handler that touches
     * it sets it to null.
     */
    val retryAction: MutableState<(() -> Unit)?> = mutableStateOf(null)

    /**
     * Custom Location Permission Request for all fragments that need to override
     * For all fragment the default permission request launch can just call [doLaunchLocationPermissionRequest]
     */
    protected lateinit var locationPermissionRequest: ActivityResultLauncher<Array<String>>

    /**
     * Default Camera Permission Request Launch block
     */
    protected lateinit var cameraPermissionRequest: ActivityResultLauncher<String>

    /**
     * Argument key names, reachable as BaseFragment.details and BaseFragment.title.
     */
    companion object Arguments {
        const val details = "details"
        const val title = "title"
    }

    /**
     * Sends LocationAuthorizationRequired before the system prompt opens. Asking for both fine and
     * coarse location lets the user grant approximate location only, which is the case
     * trackLocationAccuracyRequired reports. Throws UninitializedPropertyAccessException if the
     * subclass has not assigned locationPermissionRequest.
     */
    protected fun doLaunchLocationPermissionRequest() {
        trackLocationAuthorizationRequired()

        locationPermissionRequest.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    /**
     * Each tracking call casts the analytics entry from shared state. This throws if that entry is
     * missing, for example once the finished SDK activity has cleared the state.
     */
    private fun trackLocationAuthorizationRequired() {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "LocationAuthorizationRequired",
            defaultProperties(transactionReferenceNumberFromArgs).apply {
                this["ScreenName"] = screenName()
            }
        )
    }

    /**
     * Subclasses call this from their permission callback once location has been granted.
     */
    protected fun trackLocationAuthorized() {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "LocationAuthorized",
            defaultProperties(transactionReferenceNumberFromArgs).apply {
                this["ScreenName"] = screenName()
            }
        )
    }

    /**
     * Reported under the event name PreciseLocationDenied, for the case where only coarse location
     * was granted.
     */
    protected fun trackLocationAccuracyRequired() {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "PreciseLocationDenied",
            defaultProperties(transactionReferenceNumberFromArgs).apply {
                this["ScreenName"] = screenName()
            }
        )
    }

    /**
     * Requires cameraPermissionRequest to be assigned first; otherwise the lateinit access throws.
     */
    protected fun doLaunchCameraPermissionRequest() {
        cameraPermissionRequest.launch(Manifest.permission.CAMERA)
    }

    /**
     * Bundle.getInt returns 0 when the key is absent, and a null bundle makes the value null.
     * Either result throws unless it equals one of the two timing values. For example, with no
     * "SELECTED_TIMING" key the lookup gives 0, which reaches the else branch and throws, unless
     * one of the timings has the value 0.
     */
    protected fun getSelectedFundsTimingFromArguments(): FundsTiming =
        arguments?.getInt("SELECTED_TIMING").let { selectedTimingInt ->
            when (selectedTimingInt) {
                InMinutesFundsTiming.value -> InMinutesFundsTiming
                InDaysFundsTiming.value -> InDaysFundsTiming
                else -> throw RuntimeException("No Timing Selected From Arguments")
            }
        }

    /**
     * Decodes with the shared json instance. When the bundle or the key is missing, an empty
     * string goes to the decoder.
     */
    fun getConfirmAmountResponseFromArguments(): ConfirmAmountResponse =
        json.decodeFromString(
            ConfirmAmountResponse.serializer(),
            arguments?.getString("KEY_CONFIRM_AMOUNT_RESPONSE") ?: ""
        )

    /**
     * Returns -1L when the decoded response has no ocrAmountInCents, so callers can tell a missing
     * amount from a real amount.
     */
    fun getOcrAmountFromArguments(): Long =
        json.decodeFromString(
            OcrResponse.serializer(),
            arguments?.getString("ocr_response") ?: ""
        ).ocrAmountInCents ?: -1L

    /**
     * Falls back to an empty string. Every tracking helper in this class reads the reference
     * number from here, not from a parameter.
     */
    val transactionReferenceNumberFromArgs: String
        get() = arguments?.getString("KEY_TRANSACTION_ID") ?: ""

    /**
     * Returns an empty string when the bundle or the key is missing.
     */
    protected fun getPromoCodeFromArguments(): String =
        arguments?.getString("KEY_PROMO_CODE_STRING") ?: ""

    /**
     * Builds the fallback exit message from string resources when the configuration has no entry
     * for the module.
     */
    protected fun defaultExitMessageByModule(moduleName: String): ModuleExitMessage =
        ModuleExitMessage(
            moduleName = moduleName,
            title = getString(R.string.default_customer_exit_title),
            description = getString(R.string.default_customer_exit_description)
        )

    /**
     * Sends an Exit event, builds a result and finishes the host activity. An errorResponse turns
     * into a mapped error result; without one, a CUSTOMER_EXIT result uses the configured or
     * default exit message. The exit message is resolved in both cases but only used in the
     * customer-exit branch.
     */
    fun customerExitSdk(lastModuleName: String, transactionReferenceNumber: String? = null, errorResponse: ErrorResponse? = null) {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "Exit",
            defaultProperties(transactionReferenceNumber).apply {
                this["ScreenName"] = screenName()
            }
        )

        val resultIntent = Intent()

        // A missing configuration or missing exit messaging gives an empty list, which selects the
        // default message below.
        val moduleExitMessages = (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()
            ?.exitMessagingByModule
            ?.filter { it.moduleName == lastModuleName } ?: listOf()

        val exitMessage =
            if (moduleExitMessages.isEmpty()) {
                defaultExitMessageByModule(lastModuleName)
            } else {
                moduleExitMessages.first()
            }

        // For example, customerExitSdk("Checks", "T1") with no error gives exitCode CUSTOMER_EXIT,
        // lastModule "Checks" and the first configured "Checks" message as title and detail.
        val result: BaseIngoSdkResult = if (errorResponse != null) {
            errorResponse.mapToSdkResult(lastModuleName, System.currentTimeMillis(), transactionReferenceNumber)
        } else {
            IngoSdkResult(
                exitCode = IngoSdkResult.CUSTOMER_EXIT,
                exitOnUTC = System.currentTimeMillis(),
                customerIdentifier = (ingoApplicationState[IngoBaseConfiguration::class] as IngoBaseConfiguration).customerId,
                transactionReferenceNumber = transactionReferenceNumber,
                title = exitMessage.title,
                detail = exitMessage.description,
                lastModule = lastModuleName
            )
        }

        // Encoded with the shared json instance as BaseIngoSdkResult, so either result subtype
        // fits under the one "ingo_sdk_result" key.
        resultIntent.putExtra(
            "ingo_sdk_result",
            json.encodeToString(BaseIngoSdkResult.serializer(), result)
        )
        // The result code is RESULT_OK even for errors; the outcome is carried by the serialized
        // result's exit code.
        requireActivity().setResult(Activity.RESULT_OK, resultIntent)
        requireActivity().finish()
    }

    /**
     * Passing false for attachToRoot leaves attaching the view to the fragment container.
     */
    @Suppress("DEPRECATION")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(layoutId(), container, false)

    /**
     * Builds a FeatureFailure from the configured network error title and description, falling
     * back to string resources, and hands it to the private retry overload. Unlike
     * handleUnplannedException, exitSdk defaults to true here.
     */
    protected fun handleUnplannedExceptionWithRetry(
        retryContextAction: () -> Unit,
        resetMutableAction: () -> Unit,
        module: String,
        exitSdk: Boolean = true,
        transactionReferenceNumber: String? = null
    ) {
        handleUnplannedExceptionWithRetry(
            failure = object : FeatureFailure(
                throwable = Throwable(
                    message =
                    (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()
                        ?.defaultNetworkErrorMessaging
                        ?.description ?: getString(R.string.default_ingo_network_error_message)
                )
            ) {
                // Evaluated once, when the anonymous failure is created, so later configuration
                // changes do not affect this failure's title.
                override val errorTitle: String = (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()
                    ?.defaultNetworkErrorMessaging
                    ?.title ?: getString(R.string.default_ingo_network_error_title)
            },
            retryContextAction = retryContextAction,
            resetMutableAction = resetMutableAction,
            module = module,
            exitSdk = exitSdk,
            transactionReferenceNumber = transactionReferenceNumber
        )
    }

    /**
     * Same network-error failure as the retry variant but with no retry action. exitSdk defaults
     * to false, so by default dismissing the dialog only clears the failure.
     */
    protected fun handleUnplannedException(
        module: String,
        resetMutableAction: () -> Unit = {},
        exitSdk: Boolean = false,
        transactionReferenceNumber: String? = null
    ) {
        handleUnplannedException(
            failure = object : FeatureFailure(
                throwable = Throwable(
                    message =
                    (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()
                        ?.defaultNetworkErrorMessaging
                        ?.description ?: getString(R.string.default_ingo_network_error_message)
                )
            ) {
                override val errorTitle: String =
                    (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()
                        ?.defaultNetworkErrorMessaging
                        ?.title ?: getString(
                        R.string.default_ingo_network_error_title
                    )
            },
            resetMutableAction = resetMutableAction,
            module = module,
            exitSdk = exitSdk,
            transactionReferenceNumber = transactionReferenceNumber
        )
    }

    /**
     * Sets the failure and always clears retryAction. The stored failureAction first clears all
     * three states and runs resetMutableAction. It then finishes the activity with a result when
     * exitSdk is true, or only tracks a dismiss.
     */
    protected fun handleUnplannedException(
        failure: Failure?,
        module: String,
        resetMutableAction: () -> Unit = {},
        exitSdk: Boolean = false,
        transactionReferenceNumber: String? = null
    ) {
        this.failure.value = failure
        failureAction.value = {
            resetFailureMutables(resetMutableAction)

            if (exitSdk) {
                trackDialogExitPressed()

                val resultIntent = Intent()

                // An ApiFailure keeps the server's error mapped into the result; any other
                // failure, including null, gets the generic UNKNOWN_ERROR result. Both are encoded
                // with the default Json instance.
                if (failure is ApiFailure) {
                    resultIntent.putExtra(
                        "ingo_sdk_result",
                        Json.encodeToString(BaseIngoSdkResult.serializer(), failure.apiErrorThrowable.errorResponse.mapToSdkResult(
                            lastModule = module,
                            systemTime = System.currentTimeMillis(),
                            transactionReferenceNumber = transactionReferenceNumber
                        ))
                    )

                } else {
                    resultIntent.putExtra(
                        "ingo_sdk_result",
                        Json.encodeToString(IngoSdkResult.serializer(), getUnplannedExceptionResult(lastModule = module, transactionReferenceNumber = transactionReferenceNumber))
                    )
                }
                requireActivity().setResult(Activity.RESULT_OK, resultIntent)
                requireActivity().finish()
            } else {
                trackDialogDismissPressed()
            }
        }
        retryAction.value = null
    }

    /**
     * The exit path always reports the generic unplanned-exception result, even when the failure
     * is an ApiFailure.
     */
    private fun handleUnplannedExceptionWithRetry(
        failure: Failure?,
        module: String,
        retryContextAction: () -> Unit = {},
        resetMutableAction: () -> Unit = {},
        exitSdk: Boolean = true,
        transactionReferenceNumber: String? = null
    ) {
        this.failure.value = failure
        failureAction.value = {
            resetFailureMutables(resetMutableAction)

            if (exitSdk) {
                trackDialogExitPressed()

                val resultIntent = Intent()
                resultIntent.putExtra(
                    "ingo_sdk_result",
                    Json.encodeToString(IngoSdkResult.serializer(), getUnplannedExceptionResult(lastModule = module, transactionReferenceNumber = transactionReferenceNumber))
                )
                requireActivity().setResult(Activity.RESULT_OK, resultIntent)
                requireActivity().finish()
            } else {
                trackDialogDismissPressed()
            }
        }
        // State is cleared before the retry runs, so a failure that retryContextAction sets
        // synchronously stays visible instead of being wiped.
        retryAction.value = {
            trackDialogRetryPressed()
            resetFailureMutables(resetMutableAction)
            retryContextAction.invoke()
        }
    }

    // Dialog Retry button pressed
    protected fun trackDialogRetryPressed() {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "DialogRetryPressed",
            defaultProperties(transactionReferenceNumberFromArgs).apply {
                this["ScreenName"] = screenName()
            }
        )
    }

    // Dialog Dismiss button pressed
    protected fun trackDialogDismissPressed() {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "DialogDismissPressed",
            defaultProperties(transactionReferenceNumberFromArgs).apply {
                this["ScreenName"] = screenName()
            }
        )
    }

    // Dialog Exit button pressed
    protected fun trackDialogExitPressed() {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "DialogExitPressed",
            defaultProperties(transactionReferenceNumberFromArgs).apply {
                this["ScreenName"] = screenName()
            }
        )
    }
    /**
     * Handle response failures here in your feature.
     *
     * @param failure
     * @param failureAction
     */
    protected open fun handleFailure(failure: Failure?) = handleFailure(failure, null)

    /**
     * Replaces failure and failureAction but leaves retryAction as it was. A null failureAction
     * means the dialog has no lambda to run on dismiss.
     */
    protected open fun handleFailure(failure: Failure?, failureAction: (() -> Unit)?) {
        ingoLogging.e("handleFailure", "$failure ${failure?.errorString}")
        this.failure.value = failure
        this.failureAction.value = failureAction
    }

    /**
     * Lifecycle hooks log each transition.
     */
    override fun onStart() {
        super.onStart()
        ingoLogging.d("$javaClass onStart", "Ingo SDK")
    }

    override fun onStop() {
        super.onStop()
        ingoLogging.d("$javaClass onStop", "Ingo SDK")
    }

    override fun onPause() {
        super.onPause()
        ingoLogging.d("$javaClass onPause", "Ingo SDK")
    }

    override fun onResume() {
        super.onResume()
        ingoLogging.d("$javaClass onResume", "Ingo SDK")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ingoLogging.d("$javaClass onCreate", "Ingo SDK")
    }

    override fun onDestroy() {
        super.onDestroy()
        ingoLogging.d("$javaClass onDestroy", "Ingo SDK")
    }

    /**
     * Uses the configured defaultExitErrorMessaging, not the network-error messaging used for the
     * dialog, with string-resource fallbacks for a missing title or description.
     */
    protected fun getUnplannedExceptionResult(lastModule: String, transactionReferenceNumber: String? = null): IngoSdkResult {
        val configurationResponse = (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()
        val title = configurationResponse
            ?.defaultExitErrorMessaging?.title ?: getString(R.string.default_ingo_result_title)
        val description = configurationResponse
            ?.defaultExitErrorMessaging?.description
            ?: getString(R.string.default_ingo_result_description)
        return IngoSdkResult(
            exitCode = IngoSdkResult.UNKNOWN_ERROR,
            exitOnUTC = System.currentTimeMillis(),
            customerIdentifier = (ingoApplicationState[IngoBaseConfiguration::class] as IngoBaseConfiguration).customerId,
            transactionReferenceNumber = transactionReferenceNumber,
            title = title,
            detail = description,
            lastModule = lastModule
        )
    }

    /**
     * The result is mapped when this method is called, so exitOnUTC records when the error
     * occurred, not when the user pressed the dialog button. The stored action does not clear the
     * failure state or send a dialog event before finishing.
     */
    protected fun exitOnUnplannedApiError(failure: Failure?, module: String, throwable: ApiErrorThrowable, transactionReferenceNumber: String? = null) {
        retryAction.value = null
        this.failure.value = failure
        val result = throwable.errorResponse.mapToSdkResult(module, System.currentTimeMillis(), transactionReferenceNumber)
        failureAction.value = {
            val resultIntent = Intent()
            resultIntent.putExtra(
                "ingo_sdk_result",
                Json.encodeToString(BaseIngoSdkResult.serializer(), result)
            )
            requireActivity().setResult(Activity.RESULT_OK, resultIntent)
            requireActivity().finish()
        }
    }

    /**
     * Clearing runs before the caller's action, so that action sees an empty failure state and may
     * set a new failure.
     */
    private fun resetFailureMutables(action: () -> Unit = {}) {
        failure.value = null
        failureAction.value = null
        retryAction.value = null
        action.invoke()
    }

    /**
     * The new bundle holds only the transaction id. The destination reads it through
     * transactionReferenceNumberFromArgs, and no other argument of this fragment is passed on.
     */
    protected fun navigateWithTransactionId(navigationId: Int, transactionReferenceNumber: String) {
        val bundle = Bundle()
        bundle.putString("KEY_TRANSACTION_ID", transactionReferenceNumber)
        findNavController().navigate(navigationId, bundle)
    }

    /**
     * Opens the system app-details page for this app's package so the user can change a denied
     * permission, after sending SystemSettingsOpened.
     */
    protected fun startAppSettingsActivity() {
        trackSystemSettingsOpened()

        requireActivity().startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().packageName, null)
            )
        )
    }

    private fun trackSystemSettingsOpened() {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "SystemSettingsOpened",
            defaultProperties(transactionReferenceNumberFromArgs).apply {
                this["ScreenName"] = screenName()
            }
        )
    }

    /**
     * Shows a plain message dialog with no retry. Dismissing clears only the failure;
     * failureAction and retryAction keep their current values.
     */
    protected fun showFailureMessage(message: String) {
        failure.value = object : FeatureFailure() {
            override val errorString: String = message
        }
        failureAction.value = {
            trackDialogDismissPressed()
            failure.value = null
        }
    }

    /**
     * A null array is passed with length 0. BitmapFactory returns null when the bytes cannot be
     * decoded.
     */
    protected fun bitmapFromBytes(bytes: ByteArray?) =
        BitmapFactory.decodeByteArray(bytes, 0, bytes?.size ?: 0)
}
