/*
 * Runs the screen where the user captures the front and back of a check and submits both images.
 * Each side is captured in the MiSnap workflow activity. The JPEG bytes are kept for upload, and a
 * decoded bitmap goes to the Compose view provider as a preview. Pressing Next checks the
 * fine-location permission, asking for it when needed, and then hands both images, Base64-encoded,
 * to the view model. The view model's OCR response or failure comes back through two observers: a
 * response navigates to the amount screens, and a failure updates the shared failure state that
 * the view provider shows as a dialog.
 */
package com.renvilio.sdk.android.ux.feature.transaction.capture_check_images

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.R
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.CaptureCheckImagesViewProvider
import com.renvilio.sdk.kotlin.common.analytics.IngoAnalytics
import com.renvilio.sdk.kotlin.common.analytics.defaultProperties
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.http.response.ImagePersistenceFailureResponse
import com.renvilio.sdk.kotlin.common.core.http.response.ImageValidationFailureResponse
import com.renvilio.sdk.kotlin.common.features.check_images.model.OcrResponse
import com.renvilio.sdk.kotlin.common.features.location.LocationDataException
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.ingoLogging
import com.renvilio.sdk.kotlin.ux.json
import com.lanlazo.misnap.core.MiSnapSettings
import com.lanlazo.misnap.workflow.MiSnapFinalResult
import com.lanlazo.misnap.workflow.MiSnapWorkflowActivity
import com.lanlazo.misnap.workflow.MiSnapWorkflowStep
import kotlinx.serialization.builtins.nullable

class CaptureCheckImagesFragment : SdkComposeFragment() {

    /**
     * This name is also sent as the ScreenName property on most of this screen's analytics events.
     */
    override fun screenName(): String {
        return "CaptureCheckImages"
    }

    /**
     * These Compose states are shared with the view provider, so the fragment's callbacks redraw
     * the UI by setting their values.
     */
    private val progressShowing = mutableStateOf(false)
    private val showLocationDeniedDialog = mutableStateOf(false)
    private val showLocationRationaleDialog = mutableStateOf(false)

    /**
     * Raw JPEG bytes from the last successful capture of each side. They stay null until that side
     * is captured, and they go back to null when the server rejects that side.
     */
    private var frontBytes: ByteArray? = null
    private var backBytes: ByteArray? = null

    /**
     * Decoded previews that match the byte fields above. They can be null even when the bytes are
     * set, if decoding the bitmap fails.
     */
    private val frontImageData = mutableStateOf<ImageBitmap?>(null)
    private val backImageData = mutableStateOf<ImageBitmap?>(null)

    private val viewModelImpl = CheckImagesViewModelImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate, before the fragment starts, because the activity-result API
        // requires launchers to exist before that point.
        locationPermissionRequest =
            registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) {
                ingoLogging.d("Location Permission Request Result: ${it.size} entries, ${it.entries.joinToString { it.key + " " + it.value + " : " }}")

                // Only a granted fine-location entry counts. For example, the result {FINE: false,
                // COARSE: true} filters down to nothing, so the denied dialog is shown even though
                // coarse location was granted.
                val filteredPermissions = it
                    .filterKeys { key -> key == Manifest.permission.ACCESS_FINE_LOCATION }
                    .filter { (_, granted) -> granted }
                ingoLogging.d("Filtered Location Permission Request Result: ${filteredPermissions.size} entries, ${filteredPermissions.entries.joinToString { it.key + " " + it.value + " : " }}")

                if (filteredPermissions.isNotEmpty()) {
                    ingoLogging.d("Filtered Permissions is not empty, proceeding")
                    trackLocationAuthorized()
                    // Permission was just granted, so the upload that Next was waiting for
                    // continues here.
                    uploadNonNullBytes()
                } else {
                    ingoLogging.d("Filtered Permissions is empty, displaying dialog")
                    showLocationDeniedDialog.value = true
                    trackLocationAccuracyRequired()
                }
            }

        // The callback is bound to this fragment's lifecycle, so it is removed automatically when
        // the fragment is destroyed, and it replaces the default back behaviour while active.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                navigateBack()
            }
        })
        // Each new OCR response ends the progress spinner started by uploadNonNullBytes and moves
        // on with the response serialized into the arguments.
        observe(viewModelImpl.ocrResponse) { ocrResponse ->
            progressShowing.value = false

            val bundle = Bundle()
            bundle.putString(
                "ocr_response",
                json.encodeToString(OcrResponse.serializer().nullable, viewModelImpl.ocrResponse.value)
            )
            bundle.putString("KEY_TRANSACTION_ID", viewModelImpl.ocrResponse.value?.transactionReferenceNumber)
            // A detected amount, for example 12345 cents, goes to the confirmation screen. A null
            // amount means the user must type the amount in.
            if (viewModelImpl.ocrResponse.value?.ocrAmountInCents != null) {
                findNavController().navigate(
                    R.id.action_captureCheckImagesFragment_to_confirmCheckAmountFragment,
                    bundle
                )
            } else {
                findNavController().navigate(R.id.action_captureCheckImagesFragment_to_enterAmountFragment, bundle)
            }
        }
        // Upload errors are passed to renderFailure.
        observe(viewModelImpl.failure, ::renderFailure)
    }

    /**
     * Picks how to show a failure from its type. Image validation, image persistence and location
     * errors show a dismissible dialog through the inherited failure and failureAction states.
     * Other API errors exit the flow. Any other error gets a retry that repeats the upload.
     */
    private fun renderFailure(failure: Failure?) {
        progressShowing.value = false
        if (failure != null && failure is Failure.FeatureFailure) {
            when (val throwable = failure.throwable) {
                is ApiErrorThrowable -> {
                    when (throwable.errorResponse) {
                        is ImageValidationFailureResponse -> {
                            // Each rejected side has its bytes and preview cleared, and one
                            // response can clear both sides. Because the upload needs both byte
                            // fields, the user must recapture the rejected sides before Next will
                            // send anything.
                            if (throwable.errorResponse.invalidImages.contains(
                                    "BACK"
                                )
                            ) {
                                backBytes = null
                                backImageData.value = null
                            }

                            if (throwable.errorResponse.invalidImages.contains(
                                    "FRONT"
                                )
                            ) {
                                frontBytes = null
                                frontImageData.value = null
                            }

                            // Dismissing the dialog clears both failure and failureAction, so the
                            // dialog closes and the next failure starts from a clean state.
                            this.failure.value = failure
                            failureAction.value = {
                                trackDialogDismissPressed()
                                this.failure.value = null
                                failureAction.value = null
                            }
                        }
                        is ImagePersistenceFailureResponse -> {
                            this.failure.value = failure
                            failureAction.value = {
                                trackDialogDismissPressed()
                                this.failure.value = null
                                failureAction.value = null
                            }
                        }
                        else -> {
                            // Any other API error response leaves this screen through the shared
                            // unplanned-error exit.
                            exitOnUnplannedApiError(failure, "CAPTURE_CHECK_IMAGES", throwable)
                        }
                    }
                }
                is LocationDataException -> {
                    // A location failure is shown with local string resources in place of the
                    // server's message.
                    this.failure.value = object : Failure.FeatureFailure() {
                        override val errorString get() = getString(R.string.ingo_unable_to_determine_location)
                        override val errorTitle get() = getString(R.string.ingo_default_error_title)
                    }
                    failureAction.value = {
                        trackDialogDismissPressed()
                        this.failure.value = null
                        failureAction.value = null
                    }
                }
                else -> {
                    // The retry calls uploadNonNullBytes again with whatever bytes are still held,
                    // and sets the progress state when it runs.
                    handleUnplannedExceptionWithRetry({ uploadNonNullBytes() }, { progressShowing.value = true }, "CAPTURE_CHECK_IMAGES")
                }
            }
        } else {
            handleUnplannedExceptionWithRetry({ uploadNonNullBytes() }, { progressShowing.value = true }, "CAPTURE_CHECK_IMAGES")
        }
    }

    /**
     * Used by both the hardware back button and the toolbar back button. It only returns to the
     * previous destination when the screen was reached from account selection. Otherwise it leaves
     * the SDK entirely.
     */
    private fun navigateBack() {
        ingoLogging.d("Nav Back Clicked")
        val isFromAccountSelection = arguments?.getBoolean("IS_FROM_ACCOUNT_SELECTION") ?: false
        if (isFromAccountSelection) {
            findNavController().popBackStack()
        } else {
            customerExitSdk("CAPTURE_CHECK_IMAGES")
        }
    }

    /**
     * Builds a ComposeView that hosts the view provider. All the user actions are wired here as
     * lambdas that call back into this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CaptureCheckImagesViewProvider(
                    progressShowing = progressShowing,
                    navigationBackClicked = {
                        trackNavigationPressed()
                        navigateBack()
                    },
                    isFromAccountSelection = this@CaptureCheckImagesFragment.arguments?.getBoolean("IS_FROM_ACCOUNT_SELECTION")
                        ?: false,
                    moreClicked = {
                        trackMenuPressed()
                        ingoLogging.d("More Clicked")
                        val bundle = Bundle()
                        if (arguments != null) {
                            // All of this screen's arguments are copied, so the more menu receives
                            // the same context flags.
                            bundle.putAll(arguments)
                        }
                        findNavController().navigate(R.id.action_captureCheckImagesFragment_to_moreMenuFragment, bundle)
                    },
                    frontImageClicked = {
                        ingoLogging.d("Front Image Clicked")
                        trackFrontImagePressed()
                        miSnapResultFront.launch(buildMiSnapIntent(MiSnapSettings.UseCase.CHECK_FRONT))
                    },
                    backImageClicked = {
                        ingoLogging.d("Back Image Clicked")
                        trackBackImagePressed()
                        miSnapResultBack.launch(buildMiSnapIntent(MiSnapSettings.UseCase.CHECK_BACK))
                    },
                    nextClicked = {
                        ingoLogging.d("Next clicked")

                        when (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // With fine location already granted, the upload starts at once
                            // without asking again.
                            PackageManager.PERMISSION_GRANTED -> {
                                uploadNonNullBytes()
                            }
                            else -> {
                                // After an earlier denial, a rationale dialog is shown first. That
                                // dialog's launchPermissionRequest action then opens the system
                                // prompt.
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    showLocationRationaleDialog.value = true
                                } else {
                                    doLaunchLocationPermissionRequest()
                                }
                            }
                        }
                    },
                    frontImageData = frontImageData,
                    backImageData = backImageData,
                    openAppSettings = {
                        startAppSettingsActivity()
                    },
                    showLocationDeniedDialog = showLocationDeniedDialog,
                    showLocationRationaleDialog = showLocationRationaleDialog,
                    launchPermissionRequest = {
                        doLaunchLocationPermissionRequest()
                    },
                    onFeesSheetVisibilityChanged = remember {
                        { isOpen: Boolean ->
                            (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
                                if (isOpen) "FeesInfoDisplayed" else "FeesInfoClosed",
                                properties = defaultProperties().apply {
                                    // The screen name is written as a literal here rather than
                                    // taken from screenName(), but the two values are the same.
                                    put("ScreenName", "CaptureCheckImages")
                                }
                            )
                        }
                    },
                    failure = failure,
                    failureAction = failureAction,
                    retryAction = retryAction
                ).View()
            }
        }
    }

    /**
     * Sends a tap event for the back-image slot, tagged with the screen name.
     */
    private fun trackBackImagePressed() {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "BackImagePressed",
            properties = defaultProperties().apply {
                put("ScreenName", screenName())
            }
        )
    }

    /**
     * Sends a tap event for the front-image slot, tagged with the screen name.
     */
    private fun trackFrontImagePressed() {
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "FrontImagePressed",
            properties = defaultProperties().apply {
                put("ScreenName", screenName())
            }
        )
    }

    /**
     * Reached from Next, from a granted permission, or from a retry. The submit event is tracked
     * every time, even when nothing is sent.
     */
    private fun uploadNonNullBytes() {
        ingoLogging.d("Next Clicked")
        (ingoApplicationState[IngoAnalytics::class] as IngoAnalytics).trackEvent(
            "SubmitCheckImages",
            properties = defaultProperties().apply {
                put("ScreenName", screenName())
            }
        )

        // Copies the properties into locals so the null checks smart-cast and both values stay
        // fixed while they are encoded.
        val frontBytes = frontBytes
        val backBytes = backBytes
        // If either side is missing, nothing else happens: no progress state and no error.
        if (frontBytes != null && backBytes != null) {
            progressShowing.value = true
            val front = Base64.encodeToString(frontBytes, Base64.DEFAULT)
            val back = Base64.encodeToString(backBytes, Base64.DEFAULT)

            // The view model then reports back through the ocrResponse or failure observers set up
            // in onCreate.
            viewModelImpl.uploadCheckImages(front, back)
        }
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts. When the
     * capture activity returns, the results come from the workflow's shared result holder, not
     * from the activity-result intent.
     */
    private val miSnapResultFront = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        MiSnapWorkflowActivity.Result.getResults().forEach { result ->
            when (result) {
                is MiSnapWorkflowStep.Result.Success -> {
                    trackMiSnapSuccess("CheckFront")

                    // Only a document session supplies the image. Any other success type is
                    // logged, and the previous front capture is kept.
                    when (val miSnapResult = result.result) {
                        is MiSnapFinalResult.DocumentSession -> {
                            frontBytes = miSnapResult.jpegImage
                            frontImageData.value =
                                bitmapFromBytes(miSnapResult.jpegImage)?.asImageBitmap()
                        }
                        else -> {
                            ingoLogging.e("Error Invoking MiTek Document Capture, Did Not Result In Document Session: $result")
                        }
                    }
                }
                is MiSnapWorkflowStep.Result.Error -> {
                    ingoLogging.e("Error Invoking MiTek Document Capture: ${result.errorResult}")
                    // The step result is passed on so onMisnapError can report the error details
                    // for this side.
                    onMisnapError(result, "CheckFront")
                }
                else -> {
                    ingoLogging.e("Error Invoking MiTek Document Capture: $result")
                    // Result types that are neither success nor error reach onMisnapError with no
                    // step result.
                    onMisnapError(null, "CheckFront")
                }
            }
        }

        // The shared results are cleared after every callback, so the next launch for either side
        // does not re-read this capture.
        MiSnapWorkflowActivity.Result.clearResults()
    }

    /**
     * Mirrors the front handler but writes to the back fields and tags events with "CheckBack".
     */
    private val miSnapResultBack = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        MiSnapWorkflowActivity.Result.getResults().forEach { result ->
            when (result) {
                is MiSnapWorkflowStep.Result.Success -> {
                    trackMiSnapSuccess("CheckBack")

                    when (val miSnapResult = result.result) {
                        is MiSnapFinalResult.DocumentSession -> {
                            backBytes = miSnapResult.jpegImage
                            backImageData.value =
                                bitmapFromBytes(miSnapResult.jpegImage)?.asImageBitmap()
                        }
                        else -> {
                            ingoLogging.e("Error Invoking MiTek Document Capture, Did Not Result In Document Session: $result")
                        }
                    }
                }
                is MiSnapWorkflowStep.Result.Error -> {
                    ingoLogging.e("Error Invoking MiTek Document Capture: ${result.errorResult}")
                    onMisnapError(result, "CheckBack")
                }
                else -> {
                    ingoLogging.e("Error Invoking MiTek Document Capture: $result")
                    onMisnapError(null, "CheckBack")
                }
            }
        }

        MiSnapWorkflowActivity.Result.clearResults()
    }
}
