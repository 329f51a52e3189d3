/*
 * Base fragment for Compose screens that logs analytics events tagged with the current screen
 * name, sends the hardware back button through a logged pop of the navigation back stack, picks
 * the session account before navigating, and starts and interprets MiSnap document capture. Each
 * tracking helper looks up IngoAnalytics in ingoApplicationState, adds ScreenName to
 * defaultProperties (plus DocumentType for capture events), and sends one event. Account selection
 * reads the customer response from IngoUxState and writes the chosen account into its sessionMap
 * under the Account key before navigating. Capture errors are turned into the inherited failure
 * and failureAction values.
 */
package com.renvilio.sdk.android.common.core.platform

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R as IngoR
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import com.renvilio.sdk.kotlin.common.analytics.defaultProperties
import com.renvilio.sdk.kotlin.common.core.exception.MiSnapFailure
import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.lanlazo.misnap.R
import com.lanlazo.misnap.core.MiSnapSettings
import com.lanlazo.misnap.workflow.MiSnapWorkflowActivity
import com.lanlazo.misnap.workflow.MiSnapWorkflowError
import com.lanlazo.misnap.workflow.MiSnapWorkflowStep
import com.lanlazo.misnap.workflow.fragment.DocumentAnalysisFragment

abstract class SdkComposeFragment : ComposeFragment() {

	override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so AndroidX keeps the callback only
        // while the fragment is started and drops it on destroy; created enabled, it replaces the
        // activity's default back handling.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                // The event is logged before the pop, so screenName() still reports this screen.
                findNavController().popBackStack()
            }
        })
	}

    override fun onStart() {
        super.onStart()
        // Runs on every start, so ScreenDisplayed fires again when the user comes back to this
        // screen, for example after the capture activity closes.
        trackScreenDisplayed()
    }

    fun trackNavigationPressed() {
        // Precondition for every tracking helper: an IngoAnalytics must be stored in
        // ingoApplicationState, because the unchecked cast throws otherwise.
        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
        val properties = defaultProperties()
        properties["ScreenName"] = screenName()
        analytics.trackEvent("NavigationPressed", properties)
    }

    fun trackCustomerSupportPressed() {
        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
        val properties = defaultProperties()
        properties["ScreenName"] = screenName()
        analytics.trackEvent("CustomerSupportPressed", properties)
    }

	fun trackMenuPressed() {
		val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
		val properties = defaultProperties()
		properties["ScreenName"] = screenName()
        analytics.trackEvent("MenuPressed", properties)
	}

    protected fun trackScreenDisplayed() {
        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
        val properties = defaultProperties()
        properties["ScreenName"] = screenName()
        analytics.trackEvent("ScreenDisplayed", properties)
    }

	protected fun trackHardwareBackButton() {
		val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
        val properties = defaultProperties()
        properties["ScreenName"] = screenName()
        analytics.trackEvent("HardwareBackButtonClicked", properties)
	}

    /**
     * Same event shape as the other helpers, with the captured document type added as
     * DocumentType.
     */
    protected fun trackMiSnapSuccess(documentType: String) {
        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
        val properties = defaultProperties()
        properties["ScreenName"] = screenName()
        properties["DocumentType"] = documentType
        analytics.trackEvent("MiSnapCaptureSuccess", properties)
    }

    protected fun getCustomerResponseFromSession(): CustomerResponse? {
        // Assumes IngoUxState is registered in ingoApplicationState; the cast throws if it is not.
        val ingoUxState = ingoApplicationState[IngoUxState::class] as IngoUxState
        return ingoUxState.customerResponse()
    }

    /**
     * Stores at most one account in sessionMap, then navigates to cashACheckDestination; when the
     * partner identifier cannot be matched it sends the user to selectAccountDestination and
     * leaves sessionMap unchanged.
     */
    protected fun selectAccountAndNavigate(cashACheckDestination: Int, selectAccountDestination: Int, partnerSelectedAccountIdentifier: String?) {
        val customerResponse = getCustomerResponseFromSession()
        val accounts = customerResponse?.accounts

        // A missing customer response or a null account list counts as zero accounts.
        when (accounts?.size ?: 0) {
            0 -> {
                val ingoUxState = ingoApplicationState[IngoUxState::class] as IngoUxState
                val sessionMap = ingoUxState.sessionMap
                // Without accounts a placeholder is stored under the Account key
                sessionMap[Account::class] = Any()
                findNavController().navigate(cashACheckDestination)
            }
            1 -> {
                // With one account and no partner identifier, that account is used without asking.
                if (partnerSelectedAccountIdentifier == null) {
                    val ingoUxState = ingoApplicationState[IngoUxState::class] as IngoUxState
                    val sessionMap = ingoUxState.sessionMap
                    sessionMap[Account::class] = accounts!!.first()
                    findNavController().navigate(cashACheckDestination)
                } else {
                    // With one account and an identifier, the account is used only if its
                    // accountId equals the identifier: accounts [A1] with "A1" stores A1, while
                    // "A2" goes to account selection.
                    val matchedAccounts = accounts?.filter { it.accountId == partnerSelectedAccountIdentifier }
                    if (matchedAccounts?.any() == true) {
                        val ingoUxState = ingoApplicationState[IngoUxState::class] as IngoUxState
                        val sessionMap = ingoUxState.sessionMap
                        sessionMap[Account::class] = accounts!!.first()
                        findNavController().navigate(cashACheckDestination)
                    } else {
                        findNavController().navigate(selectAccountDestination)
                    }
                }

            }
            else -> {
                // With two or more accounts, the first whose accountId equals the identifier wins:
                // [A1, A2] with "A2" stores A2. A null identifier matches only an account whose
                // accountId is null, so it usually leads to selectAccountDestination.
                val matchedAccounts = accounts?.filter { it.accountId == partnerSelectedAccountIdentifier } ?: listOf()
                if (matchedAccounts.any()) {
                    val ingoUxState = ingoApplicationState[IngoUxState::class] as IngoUxState
                    val sessionMap = ingoUxState.sessionMap
                    sessionMap[Account::class] = matchedAccounts.first()
                    findNavController().navigate(cashACheckDestination)
                } else {
                    findNavController().navigate(selectAccountDestination)
                }
            }
        }
    }

    /**
     * Reads "account_to_fund" from the intent that launched the host activity; returns null when
     * the extra is absent.
     */
    protected fun getPartnerSelectedAccountIdentifier(): String? {
        val intent = requireActivity().intent
        return intent?.getStringExtra("account_to_fund")
    }

// region MiSnap Util
    fun buildMiSnapIntent(useCase: MiSnapSettings.UseCase): Intent {
        // A license key passed in the launching intent takes priority over the one in the session
        // configuration.
        val intentLicenseKey = requireActivity().intent.getStringExtra("misnap_license_key")
        // The session configuration is only consulted when the intent carries no license key
        val licenseKey = intentLicenseKey
            ?: (ingoApplicationState[IngoUxState::class] as IngoUxState).configurationResponse()?.mitekLicenseKey
        // When neither source supplies a key, an empty string is passed to MiSnapSettings.
        val settings = MiSnapSettings(useCase, licenseKey ?: "")
        // Capture is triggered automatically, and enhanced manual capture is also turned on.
        settings.analysis.document.trigger = MiSnapSettings.Analysis.Document.Trigger.AUTO

        settings.analysis.document.enableEnhancedManual = true

        // Add Document Analysis Flow to MiSnap Settings.
        settings.workflow.add(
            getString(R.string.misnapWorkflowDocumentAnalysisFlowDocumentAnalysisFragmentLabel),
            DocumentAnalysisFragment.buildWorkflowSettings(reviewCondition = DocumentAnalysisFragment.ReviewCondition.NEVER)
        )

        // Wraps the settings in a single workflow step; the caller starts the returned intent and
        // handles the result.
        return MiSnapWorkflowActivity.buildIntent(requireContext(), MiSnapWorkflowStep(settings))
    }

    /**
     * Maps the error type to an analytics event name and a dialog message pair. A null stepResult
     * or error falls into the else branch.
     */
    protected fun onMisnapError(stepResult: MiSnapWorkflowStep.Result.Error?, documentType: String) {
        when (val error = stepResult?.errorResult?.error) {
            is MiSnapWorkflowError.Camera -> {
                trackMiSnapError("MiSnapCameraError", documentType)
                failure.value = MiSnapFailure(
                    getString(IngoR.string.ingo_camera_error),
                    getString(IngoR.string.ingo_misnap_error_camera_insufficient_error)
                )
            }
            is MiSnapWorkflowError.License -> {
                trackMiSnapError("MiSnapLicenseFailure", documentType)
                failure.value = MiSnapFailure(
                    getString(IngoR.string.ingo_camera_error),
                    getString(IngoR.string.ingo_misnap_license_error)
                )
            }
            is MiSnapWorkflowError.Analysis -> {
                trackMiSnapError("MiSnapAnalysisError", documentType)
                failure.value = MiSnapFailure(
                    getString(IngoR.string.ingo_camera_error),
                    getString(IngoR.string.ingo_misnap_analysis_error)
                )
            }
            is MiSnapWorkflowError.Permission -> {
                trackMiSnapError("MiSnapPermissionError", documentType)
                failure.value = MiSnapFailure(
                    getString(IngoR.string.ingo_camera_error),
                    getString(IngoR.string.ingo_misnap_permission_error)
                )
            }
            is MiSnapWorkflowError.Cancelled -> {
                // Cancellation is only logged and sets no failure, so no error dialog is shown.
                trackMiSnapError("MiSnapCaptureCancelled", documentType)
            }
            else -> {
                trackMiSnapError("MiSnapError", documentType)
                failure.value = MiSnapFailure(
                    getString(IngoR.string.ingo_camera_error),
                    getString(IngoR.string.ingo_misnap_unknown_error)
                )
            }
        }
        // Set in every branch, cancellation included; invoking it logs the dismiss and clears
        // failure and failureAction.
        failureAction.value = {
            trackDialogDismissPressed()
            failure.value = null
            failureAction.value = null
        }
    }

    /**
     * Same properties as trackMiSnapSuccess, but the caller chooses the event name.
     */
    private fun trackMiSnapError(eventName: String, documentType: String) {
        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics

        val properties = defaultProperties()

        properties["ScreenName"] = screenName()
        properties["DocumentType"] = documentType

        analytics.trackEvent(eventName, properties)
    }
// endregion

}
