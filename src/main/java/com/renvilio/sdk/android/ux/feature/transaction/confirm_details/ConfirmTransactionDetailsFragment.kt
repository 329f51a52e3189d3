/*
 * Drives the screen where a user reviews a pending transaction, optionally applies a promo code,
 * and confirms it. The applied promo result lives in Compose state and is carried through saved
 * instance state, fragment arguments, the previous back stack entry's saved state handle, and the
 * bundles passed forward. On confirm, the in-minutes funds timing goes to a void notice screen.
 * Any other timing submits directly once fine location permission is granted, or after a rationale
 * or permission request. Results from the two view models come back through observers, and every
 * failure from either is routed into renderFailure, which picks a dialog, a verification screen or
 * generic error handling.
 */
package com.renvilio.sdk.android.ux.feature.transaction.confirm_details

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.feature.transaction.void_disclaimer_submit.SubmitTransactionViewModelImpl
import com.renvilio.sdk.android.ux.viewprovider.ConfirmTransactionDetailsViewProvider
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import com.renvilio.sdk.kotlin.common.analytics.defaultProperties
import com.renvilio.sdk.kotlin.common.constants.FundsTiming
import com.renvilio.sdk.kotlin.common.constants.InMinutesFundsTiming
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationFailureResponse
import com.renvilio.sdk.kotlin.common.core.http.response.IdentityVerificationRequiredResponse
import com.renvilio.sdk.kotlin.common.core.http.response.InvalidPromoCodeResponse
import com.renvilio.sdk.kotlin.common.features.add_promo_code.AddPromoCodeUseCaseParameters
import com.renvilio.sdk.kotlin.common.features.add_promo_code.model.AddPromoCodeResponse
import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import com.renvilio.sdk.kotlin.common.features.location.LocationDataException
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.ingoLogging
import com.renvilio.sdk.kotlin.ux.json
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Fields backed by mutableStateOf are handed to the view provider, so changing their value from
 * observers or callbacks recomposes the screen.
 */
internal class ConfirmTransactionDetailsFragment : SdkComposeFragment() {

    /**
     * Also sent as the ScreenName property of the promo sheet visibility events.
     */
    override fun screenName(): String {
        return "ConfirmTransactionDetails"
    }

    /**
     * Set true when a promo code is applied, and reset when either a response or a failure
     * arrives.
     */
    private val promoProgressShowing = mutableStateOf(false)
    /**
     * Holds the code the user entered paired with the server's response, and null means no promo
     * is applied. The first element is the code later sent with the submission.
     */
    private val promoCodeResponseData = mutableStateOf<Pair<String, AddPromoCodeResponse>?>(null)
    /**
     * Assigned at the start of onCreate, which must run before onCreateView because the composed
     * content reads it.
     */
    private lateinit var selectedFundsTiming: FundsTiming
    /**
     * Both view models are constructed with the fragment, so a recreated fragment instance gets
     * new ones rather than reusing the previous pair.
     */
    private val addPromoCodeViewModel = AddPromoCodeViewModelImpl()
    private val submitProgressShowing = mutableStateOf(false)
    private val submitViewModel = SubmitTransactionViewModelImpl()
    /**
     * The location flags are passed to the view provider, which presumably shows the matching
     * dialogs while they are true.
     */
    private val showLocationDeniedDialog = mutableStateOf(false)
    private val showLocationRationaleDialog = mutableStateOf(false)
    /**
     * Records the last code sent so trackPromoRejected can report it, because the rejection
     * failure does not carry the code.
     */
    private var attemptedPromoCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parsed from arguments once here; doSubmitTransaction parses the arguments again instead
        // of reading this field.
        selectedFundsTiming = getSelectedFundsTimingFromArguments()

        // Activity result launchers must be registered before the fragment starts, so the launcher
        // is created here rather than in the click handler that triggers it.
        locationPermissionRequest = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            ingoLogging.d("Location Permission Request Result: ${permissions.size} entries, ${permissions.entries.joinToString { "${it.key} ${it.value} : " }}")
            // Only a granted fine location entry counts. For example, the result {FINE=false,
            // COARSE=true} filters to an empty map and leads to the denied dialog, not a
            // submission.
            val filteredPermissions = permissions.filter { result ->
                result.key == Manifest.permission.ACCESS_FINE_LOCATION && result.value == true
            }
            ingoLogging.d("Filtered Location Permission Request Result: ${filteredPermissions.size} entries, ${filteredPermissions.entries.joinToString { "${it.key} ${it.value} : " }}")
            if (filteredPermissions.isNotEmpty()) {
                ingoLogging.d("Filtered Permissions is not empty, proceeding")
                trackLocationAuthorized()
                // A granted permission continues the confirm flow directly, without a second tap.
                doSubmitTransaction()
            } else {
                ingoLogging.d("Filtered Permissions is empty, displaying dialog")
                showLocationDeniedDialog.value = true// Permission is not granted
                trackLocationAccuracyRequired()
            }
        }

        // Restores an applied promo after recreation, but only if the serialized response was
        // saved, and a missing code string becomes empty.
        if (savedInstanceState != null) {
            val serializedPromoCodeResponse = savedInstanceState.getString(KEY_PROMO_CODE_RESPONSE)
            val promoCodeString = savedInstanceState.getString(KEY_PROMO_CODE_STRING)
            if (serializedPromoCodeResponse != null) {
                promoCodeResponseData.value = Pair(
                    promoCodeString ?: "",
                    json.decodeFromString<AddPromoCodeResponse>(serializedPromoCodeResponse),
                )
            }
        }

        // Arguments are applied after saved state, so when both arguments keys exist they override
        // the restored pair. If only one is present, arguments are ignored.
        val promoCodeString = arguments?.getString(KEY_PROMO_CODE_STRING)
        val serializedPromoCodeResponse = arguments?.getString(KEY_PROMO_CODE_RESPONSE)

        if (promoCodeString != null && serializedPromoCodeResponse != null) {
            promoCodeResponseData.value = Pair(
                promoCodeString,
                json.decodeFromString<AddPromoCodeResponse>(serializedPromoCodeResponse),
            )
        }
        // Submission failures share renderFailure with promo failures, which is why that method
        // clears both progress flags.
        observe(submitViewModel.failure, ::renderFailure)
        observe(
            submitViewModel.submitTransactionResponse,
        ) { submitTransactionResponse ->
            submitProgressShowing.value = false
            // The response value is not used. The in-review screen receives this fragment's
            // original arguments, so a promo applied here is not added to them.
            findNavController().navigate(
                R.id.action_confirmTransactionDetailsFragment_to_transaction_in_review_fragment,
                arguments,
            )
        }

        // An invalid code arrives here and is turned into a dismissible dialog by renderFailure.
        observe(addPromoCodeViewModel.failure, ::renderFailure)
        observe(
            addPromoCodeViewModel.promoCodeResponse,
        ) { promoCodePair ->
            ingoLogging.d("Success! $promoCodePair")
            // The spinner is cleared before the null check, so even a null pair stops the progress
            // indicator.
            promoProgressShowing.value = false
            // A null pair leaves any previously applied promo in place rather than clearing it.
            if (promoCodePair != null) {
                trackPromoCodeSuccessfullyAdded(promoCodePair)
                promoCodeResponseData.value = promoCodePair
            }
        }
    }

    /**
     * Reports the code from the response pair, which is the code the server accepted.
     */
    private fun trackPromoCodeSuccessfullyAdded(promoCodePair: Pair<String, AddPromoCodeResponse>) {
        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
        val event = "PromoCodeSuccessfullyAdded"
        val properties = defaultProperties(transactionReferenceNumberFromArgs).apply {
            this["ScreenName"] = "ConfirmTransactionDetails"
            this["PromoCode"] = promoCodePair.first
        }
        analytics.trackEvent(event, properties)
    }

    /**
     * Writes both keys only when a promo is applied, and onCreate restores only when the response
     * key exists, so the two stay in step.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        promoCodeResponseData.value?.let { promoCodePair ->
            outState.putString(
                KEY_PROMO_CODE_RESPONSE,
                json.encodeToString(promoCodePair.second),
            )
            outState.putString(KEY_PROMO_CODE_STRING, promoCodePair.first)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The whole screen is a ComposeView whose content is built by
        // ConfirmTransactionDetailsViewProvider.
        return ComposeView(requireContext()).apply {
            setContent {
                val state = ingoApplicationState[IngoUxState::class] as IngoUxState
                // When the session map holds no Account, the default nickname string and an empty
                // account id are used. The empty id is still sent with promo requests.
                val account = state.sessionMap[Account::class]
                val accountNickname = if (account is Account) {
                    account.accountNickname
                } else {
                    getString(R.string.ingo_default_account_nickname)
                }
                val accountId = if (account is Account) {
                    account.accountId
                } else {
                    ""
                }
                // Reads the hosting activity's intent, so promo entry stays enabled unless the
                // launcher explicitly passes false.
                val promoCodeEnabled = requireActivity().intent.getBooleanExtra(
                    "promo_code_entry_enabled",
                    true
                )

                // The three positional lambdas after retryAction handle, in order, back
                // navigation, confirmation and the menu button.
                ConfirmTransactionDetailsViewProvider(
                    /* failure */ failure,
                    /* failureAction */ failureAction,
                    retryAction,
                    {
                        trackNavigationPressed()
                        // Hands the applied promo to the previous destination's saved state handle
                        // before popping, so that screen can keep it. Nothing is written when no
                        // promo is applied or there is no previous entry.
                        promoCodeResponseData.value?.let { promoCodePair ->
                            findNavController().previousBackStackEntry?.savedStateHandle?.apply {
                                set(KEY_PROMO_CODE_STRING, promoCodePair.first)
                                set(
                                    KEY_PROMO_CODE_RESPONSE,
                                    json.encodeToString(promoCodePair.second),
                                )
                            }
                        }
                        findNavController().popBackStack()
                    },
                    {
                        // Copies all arguments and adds the promo keys when one is applied, so the
                        // next screen receives the promo in the same format this fragment reads in
                        // onCreate.
                        val bundle = Bundle().apply {
                            putAll(arguments)
                            promoCodeResponseData.value?.let { promoCodePair ->
                                putString(
                                    KEY_PROMO_CODE_RESPONSE,
                                    json.encodeToString(promoCodePair.second),
                                )
                                putString(KEY_PROMO_CODE_STRING, promoCodePair.first)
                            }
                        }
                        trackConfirmCheckOptionsPressed()
                        // Only in-minutes timing goes to the void notice with the bundle. Other
                        // timings never use this bundle, and doSubmitTransaction sends the code
                        // from state instead.
                        if (selectedFundsTiming.value == InMinutesFundsTiming.value) {
                            findNavController().navigate(
                                R.id.action_confirmTransactionDetailsFragment_to_voidNoticeFragment,
                                bundle,
                            )
                        } else {
                            // need to check and request location permission
                            if (ContextCompat.checkSelfPermission(
                                    requireContext(),
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                // Permission is already granted, so submission starts at once.
                                doSubmitTransaction()
                            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // The dialog is shown instead of requesting directly, and its
                                // launchPermissionRequest callback starts the request afterwards.
                                showLocationRationaleDialog.value = true
                            } else {
                                // A first request, or a request where the system says no rationale
                                // is needed, goes straight to the launcher registered in onCreate.
                                doLaunchLocationPermissionRequest()
                            }
                        }
                    },
                    {
                        trackMenuPressed()
                        // The arguments null check keeps putAll from receiving null here. The
                        // confirm and failure paths call it without that check.
                        val bundle = Bundle().apply {
                            if (arguments != null) {
                                putAll(arguments)
                            }
                        }
                        findNavController().navigate(
                            R.id.action_confirmTransactionDetailsFragment_to_moreMenuFragment,
                            bundle,
                        )
                    },
                    getConfirmAmountResponseFromArguments(),
                    selectedFundsTiming,
                    accountNickname,
                    /* onApplyPromoCode */ { promoCodeString ->
                        attemptedPromoCode = promoCodeString
                        // attemptedPromoCode is set before the request so that a rejection
                        // arriving later reports this code.
                        trackApplyPromoCode(promoCodeString)
                        promoProgressShowing.value = true
                        addPromoCodeViewModel.addPromoCode(
                            AddPromoCodeUseCaseParameters(
                                transactionReferenceNumberFromArgs,
                                promoCodeString,
                                accountId,
                            ),
                        )
                    },
                    promoCodeResponse = promoCodeResponseData,
                    promoProgressShowing = promoProgressShowing,
                    showLocationDeniedDialog = showLocationDeniedDialog,
                    showLocationRationaleDialog = showLocationRationaleDialog,
                    launchPermissionRequest = { doLaunchLocationPermissionRequest() },
                    submitProgressShowing = submitProgressShowing,
                    promoCodeEntryEnabled = promoCodeEnabled,
                    promoCodeSheetVisibilityChanged = { isDisplayed ->
                        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
                        val event = if (isDisplayed) "PromoCodeInputDisplayed" else "PromoCodeInputClosed"
                        val properties = defaultProperties().apply {
                            // Unlike the other events in this class, defaultProperties is called
                            // without the transaction reference number.
                            this["ScreenName"] = screenName()
                        }
                        analytics.trackEvent(event, properties)
                    },
                ).View()
            }
        }
    }

    /**
     * Fired before the request is made, so it is logged whether or not the code is later accepted.
     */
    private fun trackApplyPromoCode(promoCodeString: String) {
        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
        val event = "ApplyPromoCodePressed"
        val properties = defaultProperties(transactionReferenceNumberFromArgs).apply {
            this["ScreenName"] = "ConfirmTransactionDetails"
            this["PromoCode"] = promoCodeString
        }
        analytics.trackEvent(event, properties)
    }

    /**
     * Account lookup mirrors onCreateView. AccountId is added to the properties only when
     * non-blank, so a session without an Account omits the key entirely.
     */
    private fun trackConfirmCheckOptionsPressed() {
        val state = ingoApplicationState[IngoUxState::class] as IngoUxState
        val account = state.sessionMap[Account::class]
        val accountId = if (account is Account) {
            account.accountId
        } else {
            ""
        }

        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
        val event = "ConfirmCheckOptionsPressed"
        val properties = defaultProperties(transactionReferenceNumberFromArgs).apply {
            this["ScreenName"] = "ConfirmTransactionDetails"
            if (accountId.isNotBlank()) {
                this["AccountId"] = accountId
            }
        }
        analytics.trackEvent(event, properties)
    }

    /**
     * Reached from the confirm button when permission is already granted and from the permission
     * result callback. It shows the submit spinner until a response or failure arrives.
     */
    private fun doSubmitTransaction() {
        submitProgressShowing.value = true
        val state = ingoApplicationState[IngoUxState::class] as IngoUxState
        val account = state.sessionMap[Account::class]
        val accountId = if (account is Account) {
            account.accountId
        } else {
            ""
        }
        // Sends an empty promo code when none is applied, and re-reads the funds timing from
        // arguments rather than using selectedFundsTiming.
        submitViewModel.submitTransaction(
            transactionReferenceNumberFromArgs,
            promoCodeResponseData.value?.first ?: "",
            accountId,
            getSelectedFundsTimingFromArguments(),
        )
    }

    /**
     * Every branch returns after acting, so at most one outcome happens per failure. A null
     * failure falls to the final else and is treated as unplanned.
     */
    fun renderFailure(failure: Failure?) {
        promoProgressShowing.value = false
        submitProgressShowing.value = false
        // The arguments copy is the receiver for the branches, so the verification cases can add
        // their serialized response and navigate with the combined bundle.
        Bundle().apply {
            putAll(arguments)
        }.apply {
            when (failure) {
                is Failure.FeatureFailure -> {
                    when (val exception = failure.throwable) {
                        is ApiErrorThrowable -> {
                            when (val errorResponse = exception.errorResponse) {
                                is InvalidPromoCodeResponse -> {
                                    // An invalid promo shows the failure through the inherited
                                    // failure state. The dismiss action clears both failure and
                                    // action, which hides the dialog and leaves the screen usable.
                                    trackPromoRejected()

                                    this@ConfirmTransactionDetailsFragment.failure.value = failure
                                    this@ConfirmTransactionDetailsFragment.failureAction.value = {
                                        trackDialogDismissPressed()
                                        this@ConfirmTransactionDetailsFragment.failure.value = null
                                        this@ConfirmTransactionDetailsFragment.failureAction.value = null
                                    }
                                    return
                                }
                                is IdentityVerificationRequiredResponse -> putString(
                                    KEY_IDENTITY_VERIFICATION_REQUIRED_RESPONSE,
                                    json.encodeToString<IdentityVerificationRequiredResponse>(errorResponse),
                                ).also {
                                    // Navigates with the arguments plus the serialized
                                    // verification-required response under its key, so the upload
                                    // screen can decode it.
                                    this@ConfirmTransactionDetailsFragment.findNavController()
                                        .navigate(
                                            R.id.action_confirmTransactionDetailsFragment_to_manualVerificationUploadFragment,
                                            this,
                                        )
                                    return
                                }
                                is IdentityVerificationFailureResponse -> putString(
                                    KEY_IDENTITY_VERIFICATION_FAILURE_RESPONSE,
                                    json.encodeToString<IdentityVerificationFailureResponse>(errorResponse),
                                ).also {
                                    // Same pattern for a verification failure, with its own key
                                    // and the failed-verification destination.
                                    this@ConfirmTransactionDetailsFragment.findNavController()
                                        .navigate(
                                            R.id.action_confirmTransactionDetailsFragment_to_identityVerificationFailedFragment,
                                            this,
                                        )
                                    return
                                }
                                else -> exitOnUnplannedApiError(
                                    failure,
                                    SCREEN_ERROR_NAME,
                                    exception,
                                    transactionReferenceNumberFromArgs,
                                )
                                    .also { return }
                            }
                        }
                        is LocationDataException -> {
                            // Location errors replace the original failure with a localized title
                            // and message, so the user sees a location-specific message rather
                            // than the raw exception text.
                            this@ConfirmTransactionDetailsFragment.failure.value = object :
                                Failure.FeatureFailure() {
                                override val errorTitle
                                    get() = getString(R.string.ingo_default_error_title)
                                override val errorString
                                    get() = getString(R.string.ingo_unable_to_determine_location)
                            }
                            this@ConfirmTransactionDetailsFragment.failureAction.value = {
                                trackDialogDismissPressed()
                                this@ConfirmTransactionDetailsFragment.failure.value = null
                                this@ConfirmTransactionDetailsFragment.failureAction.value = null
                            }
                            // As in the invalid promo branch, dismissing clears the failure and
                            // stays on this screen.
                            return
                        }
                        else -> {
                            // Any other throwable inside a feature failure is handled without
                            // exiting the SDK. API errors with an unrecognised response go through
                            // exitOnUnplannedApiError instead.
                            handleUnplannedException(
                                SCREEN_ERROR_NAME,
                                exitSdk = false,
                                transactionReferenceNumber = transactionReferenceNumberFromArgs,
                            )
                            return
                        }
                    }
                }
                else -> {
                    // Reached for null and for any failure that is not a FeatureFailure, again
                    // with exitSdk set to false.
                    handleUnplannedException(
                        SCREEN_ERROR_NAME,
                        exitSdk = false,
                        transactionReferenceNumber = transactionReferenceNumberFromArgs,
                    )
                    return
                }
            }
        }
    }

    /**
     * Uses attemptedPromoCode, because promoCodeResponseData still holds the previously accepted
     * promo or null.
     */
    private fun trackPromoRejected() {
        val analytics = ingoApplicationState[IngoAnalytics::class] as IngoAnalytics
        val event = "PromoCodeRejected"
        val properties = defaultProperties(transactionReferenceNumberFromArgs).apply {
            this["ScreenName"] = "ConfirmTransactionDetails"
            this["PromoCode"] = attemptedPromoCode
        }
        analytics.trackEvent(event, properties)
    }

    /**
     * The promo keys are shared by saved instance state, fragment arguments, forward bundles and
     * the back stack saved state handle, so all four must use the same strings.
     */
    companion object {
        private const val KEY_PROMO_CODE_RESPONSE = "KEY_PROMO_CODE_RESPONSE"
        private const val KEY_PROMO_CODE_STRING = "KEY_PROMO_CODE_STRING"
        private const val KEY_IDENTITY_VERIFICATION_REQUIRED_RESPONSE = "KEY_IDENTITY_VERIFICATION_REQUIRED_RESPONSE"
        private const val KEY_IDENTITY_VERIFICATION_FAILURE_RESPONSE = "KEY_IDENTITY_VERIFICATION_FAILURE_RESPONSE"
        /**
         * Passed as the screen identifier to both unplanned-error handlers.
         */
        private const val SCREEN_ERROR_NAME = "CONFIRM_TRANSACTION_DETAILS"
    }
}
