/*
 * Collects three camera photos (front, back and selfie) and uploads them for manual identity
 * verification. A tile click records which of three Compose states should receive the next
 * picture. It then opens the camera directly, shows the rationale dialog, or asks for permission;
 * the returned bitmap is written into the recorded state, which the view provider displays. Next
 * compresses all three bitmaps to base64 JPEG and hands them to the view model. Its response
 * navigates on with a title and details, while a failure either exits with the API error or offers
 * a retry of the whole upload.
 */
package com.renvilio.sdk.android.ux.feature.manual_verification

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.renvilio.sdk.android.common.core.extension.observe
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment
import com.renvilio.sdk.android.ux.viewprovider.CaptureIdentityDocumentsFragmentViewProvider
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.features.identity_documents.UploadIdentityDocumentsUseCaseParameters
import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable
import java.io.ByteArrayOutputStream

/**
 * Manual identity verification: the front and back of an identity document and a selfie, taken
 * with the camera, are uploaded for review; the "documents uploaded" screen follows.
 */
class CaptureIdentityDocumentsFragment : SdkComposeFragment() {

    override fun screenName(): String = "CaptureKYCDocuments"

    /**
     * Built with a plain constructor, so each fragment instance gets its own view model and its
     * observers.
     */
    private val viewModel = IdentityDocumentsViewModelImpl()

    /**
     * These fields are Compose state objects, so writes from the activity-result callbacks and the
     * LiveData observers recompose the screen.
     */
    private val progressShowing = mutableStateOf(false)
    private val showCameraRationaleDialog = mutableStateOf(false)
    private val showCameraDeniedDialog = mutableStateOf(false)
    /**
     * Each tile stays null until a picture comes back. upload reads all three with !!, so it may
     * only run once every tile holds a picture.
     */
    private val frontImageData = mutableStateOf<ImageBitmap?>(null)
    private val backImageData = mutableStateOf<ImageBitmap?>(null)
    private val selfieImageData = mutableStateOf<ImageBitmap?>(null)

    /** The tile whose picture is being taken. */
    private var capturing: MutableState<ImageBitmap?> = frontImageData

    /**
     * Registered during construction, before the fragment starts, as the Activity Result API
     * requires. TakePicturePreview yields null when the user backs out of the camera, and then the
     * tile keeps its previous picture. A non-null bitmap goes into whichever state capturing
     * points at when the result arrives.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let { capturing.value = it.asImageBitmap() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On grant, the camera opens at once for the tile chosen before the dialog. On denial, the
        // denied dialog flag is raised.
        cameraPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) takePicture.launch(null) else showCameraDeniedDialog.value = true
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                trackHardwareBackButton()
                // Back exits the SDK rather than popping to an earlier screen.
                customerExitSdk(MODULE)
            }
        })
        // A successful upload clears progress and passes the response's title and details under
        // the title and details keys, which IdentityDocumentsUploadedFragment reads back.
        observe(viewModel.identityDocumentResponseData) { response ->
            progressShowing.value = false
            findNavController().navigate(
                CaptureIdentityDocumentsFragmentDirections.actionManualVerificationUploadFragmentToIdentityDocumentsUploadedFragment().actionId,
                bundleOf(title to response.title, details to response.details)
            )
        }
        observe(viewModel.failure, ::renderFailure)
    }

    private fun capture(tile: MutableState<ImageBitmap?>) {
        // capturing is set before any permission step, so a picture returned after a rationale or
        // permission dialog still lands in this tile.
        capturing = tile
        when {
            // The checks run in this order: an already granted permission opens the camera; a
            // pending rationale shows the rationale dialog; otherwise the permission is requested
            // straight away.
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> takePicture.launch(null)
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> showCameraRationaleDialog.value = true
            else -> doLaunchCameraPermissionRequest()
        }
    }

    private fun upload() {
        progressShowing.value = true
        // Each image is JPEG-compressed at quality 90 into memory, then encoded with
        // Base64.DEFAULT, which wraps the output into lines.
        fun base64(image: MutableState<ImageBitmap?>) = ByteArrayOutputStream().also {
            image.value!!.asAndroidBitmap().compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray().let { Base64.encodeToString(it, Base64.DEFAULT) }
        // The parameters take the images in the order front, back, selfie.
        viewModel.uploadIdentityDocuments(
            UploadIdentityDocumentsUseCaseParameters(base64(frontImageData), base64(backImageData), base64(selfieImageData))
        )
    }

    private fun renderFailure(failure: Failure?) {
        progressShowing.value = false
        // Only a FeatureFailure whose throwable is an ApiErrorThrowable exits with that error. Any
        // other failure goes to the retry path, whose action reruns upload from the images
        // currently held.
        when (val throwable = (failure as? Failure.FeatureFailure)?.throwable) {
            is ApiErrorThrowable -> exitOnUnplannedApiError(failure, MODULE, throwable)
            else -> handleUnplannedExceptionWithRetry({ upload() }, {}, MODULE, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // The state objects themselves, not their values, are passed in, so writes here
                // recompose the view. The More action forwards this screen's arguments unchanged
                // to the menu.
                CaptureIdentityDocumentsFragmentViewProvider(
                    progressShowing = progressShowing,
                    navigationBackClicked = {
                        trackNavigationPressed()
                        customerExitSdk(MODULE)
                    },
                    moreClicked = {
                        trackMenuPressed()
                        findNavController().navigate(
                            CaptureIdentityDocumentsFragmentDirections.actionManualVerificationUploadFragmentToMoreMenuFragment().actionId,
                            arguments
                        )
                    },
                    frontImageClicked = { capture(frontImageData) },
                    backImageClicked = { capture(backImageData) },
                    selfieImageClicked = { capture(selfieImageData) },
                    nextClicked = ::upload,
                    frontImageData = frontImageData,
                    backImageData = backImageData,
                    selfieImageData = selfieImageData,
                    showCameraRationaleDialog = showCameraRationaleDialog,
                    requestCameraPermission = ::doLaunchCameraPermissionRequest,
                    showCameraDeniedDialog = showCameraDeniedDialog,
                    failure = failure,
                    failureAction = failureAction,
                    retryAction = retryAction,
                    openAppSettings = ::startAppSettingsActivity
                ).View()
            }
        }

    private companion object {
        /**
         * This is the module name given to every exit and error call on this screen.
         */
        const val MODULE = "MANUAL_VERIFICATION_UPLOAD"
    }
}
