/*
 * Routes WebView chrome events to the page. Close, console, new-window and progress callbacks each
 * launch a task in the page's coroutine scope and return without waiting for it. Permission
 * requests are decided within the callback itself. Only video capture can be granted, and only
 * when the app already holds the camera permission or a permission fragment is available to take
 * the request; every other resource is denied.
 */
package financial.atomic.muppet.callbacks

import android.Manifest
import android.content.pm.PackageManager
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import financial.atomic.muppet.Page
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PageChromeClient(private val page: Page) : WebChromeClient() {
    override fun onCloseWindow(window: WebView?) {
        // The task is only launched here, so it may run after super.onCloseWindow has returned.
        page.scope.launch {
            CloseWindowTask(page).invoke()
        }
        super.onCloseWindow(window)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        page.scope.launch {
            ConsoleMessageTask(page, consoleMessage).invoke()
        }
        // The console task runs later, so the super result, not the task, tells WebView whether
        // the message was handled.
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onCreateWindow(
        view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?
    ): Boolean {
        // Returning true tells WebView that the app will create the new window through resultMsg.
        // The task runs on Dispatchers.Main because WebView calls belong on the UI thread.
        page.scope.launch(Dispatchers.Main) {
            CreateWindowTask(page, resultMsg).invoke()
        }
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // A null request is dropped without being granted or denied.
        request ?: return

        val requested = request.resources
        // Any request that includes video capture takes this path. Only video capture is ever
        // granted, so other resources asked for in the same request, such as audio capture, are
        // left out of the grant.
        if (requested.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            // Check if camera permission is granted
            val hasCameraPermission = ContextCompat.checkSelfPermission(
                page.webView.context, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED

            if (hasCameraPermission) {
                // Permission already granted, grant the request immediately
                request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
            } else {
                // Permission not granted, hand the request to the permission fragment
                val fragment = page.ensurePermissionFragment()
                if (fragment != null) {
                    // The request is passed on here without an answer, and the fragment is left to
                    // settle it.
                    fragment.requestPermission(request)
                } else {
                    // Fragment not available, the user cannot be asked, so deny
                    request.deny()
                }
            }
        } else {
            // For any other resource, just deny.
            request.deny()
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        page.scope.launch {
            // Each update launches its own coroutine, so the order in which the tasks run depends
            // on the page scope's dispatcher.
            ProgressTask(page, newProgress).invoke()
        }
        super.onProgressChanged(view, newProgress)
    }

}
