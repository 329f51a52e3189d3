/*
 * Collects the date of birth, SSN and phone from the view provider and makes sure precise location
 * permission is granted. It then asks the view model to enroll and, when the customer comes back,
 * hands off to selectAccountAndNavigate with the account-selection and check-capture destinations.
 * The entered values wait in a field while the permission flow runs, so the permission callback
 * can resume the enrollment. Failures hide the progress and are split into API errors, location
 * errors and everything else; back and the navigation icon leave the SDK.
 */
package com.renvilio.sdk.android.ux.feature.customer_enrollment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.CustomerEnrollmentViewProvider
import com.renvilio.sdk.kotlin.common.core.exception.ApiFailure
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.CustomerEnrollmentNotCompleteResponse
import com.renvilio.sdk.kotlin.common.features.location.LocationDataException
import com.renvilio.sdk.kotlin.ux.json

/**
 * Customer enrollment: date of birth, SSN and mobile phone, sent with the device's precise
 * location. Then the account selection or the check capture follows.
 */
class CustomerEnrollmentFragment : SdkComposeFragment() {

    private val viewModel = CustomerEnrollmentViewModelImpl()
    private val progressShowing = mutableStateOf(false)
    private val showLocationDeniedDialog = mutableStateOf(false)
    private val showLocationRationaleDialog = mutableStateOf(false)
    /**
     * Last values entered, in the provider's order (dob, ssn, phone); it is null until the first
     * Register tap, and enroll does nothing while it is null.
     */
    private var enrollment: Triple<String, String, String>? = null

    override fun screenName(): String = "CustomerEnrollment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so the launcher exists before the fragment starts. A grant of
        // approximate location alone lands in the else branch and shows the denied dialog.
        locationPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Only precise location counts.
            if (it[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
                trackLocationAuthorized()
                enroll()
            } else {
                showLocationDeniedDialog.value = true
                trackLocationAccuracyRequired()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                exit()
            }
        })
        // Fires only after both the enrollment and the customer fetch succeed.
        observe(viewModel.customer) {
            progressShowing.value = false
            selectAccountAndNavigate(
                cashACheckDestination = R.id.action_customerEnrollmentFragment_to_captureCheckImagesFragment,
                selectAccountDestination = R.id.action_customerEnrollmentFragment_to_accountSelectionFragment,
                partnerSelectedAccountIdentifier = getPartnerSelectedAccountIdentifier(),
            )
        }
        observe(viewModel.failure) { renderFailure(it) }
    }

    private fun renderFailure(failure: Failure?) {
        progressShowing.value = false
        when {
            // ApiFailure is checked first. A FeatureFailure whose cause is a LocationDataException
            // only shows a message. Anything else offers a retry that shows progress again and
            // repeats enroll with the stored values.
            failure is ApiFailure -> exitOnUnplannedApiError(failure, MODULE, failure.apiErrorThrowable)
            (failure as? Failure.FeatureFailure)?.throwable is LocationDataException ->
                showFailureMessage(getString(R.string.ingo_unable_to_determine_location))
            else -> handleUnplannedExceptionWithRetry({ enroll() }, { progressShowing.value = true }, MODULE, false)
        }
    }

    private fun enroll() {
        enrollment?.let { (dob, ssn, phone) ->
            progressShowing.value = true
            // Named arguments matter here: the view model takes ssn before dob, the reverse of the
            // triple's order.
            viewModel.enroll(ssn = ssn, dob = dob, mobilePhoneNumber = phone)
        }
    }

    /**
     * Passes the enrollment-not-complete response from the arguments when the screen was opened
     * with one, otherwise null.
     */
    private fun exit() = customerExitSdk(
        MODULE,
        null,
        arguments?.getString("KEY_CUSTOMER_ENROLLMENT_RESPONSE")?.let {
            json.decodeFromString(CustomerEnrollmentNotCompleteResponse.serializer(), it)
        }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                CustomerEnrollmentViewProvider(
                    progressShowing = progressShowing,
                    failure = failure,
                    failureAction = failureAction,
                    retryAction = retryAction,
                    exitClicked = {
                        trackNavigationPressed()
                        exit()
                    },
                    menuClicked = {
                        trackMenuPressed()
                        findNavController().navigate(R.id.action_customerEnrollmentFragment_to_moreMenuFragment)
                    },
                    registerClicked = { dob, ssn, phone ->
                        enrollment = Triple(dob, ssn, phone)
                        when {
                            // If permission is already granted, enroll at once. Otherwise show the
                            // rationale dialog when the system asks for one, or else request the
                            // permission directly.
                            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED -> enroll()
                            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ->
                                showLocationRationaleDialog.value = true
                            else -> doLaunchLocationPermissionRequest()
                        }
                    },
                    openAppSettings = { startAppSettingsActivity() },
                    showLocationDeniedDialog = showLocationDeniedDialog,
                    showLocationRationaleDialog = showLocationRationaleDialog,
                    launchPermissionRequest = { doLaunchLocationPermissionRequest() },
                ).View()
            }
        }

    private companion object {
        const val MODULE = "CUSTOMER_ENROLLMENT"
    }
}
