package financial.atomic.muppet.callbacks

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import financial.atomic.muppet.Page
import java.io.ByteArrayInputStream
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Turns the WebView's load callbacks into page events, and applies the page's host allow-list
 * and link routing. Each event starts in the callback itself, so events keep the callbacks' order.
 */
class PageWebViewClient(private val page: Page) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean =
        page.shouldOverrideUrlLoading(request.url)

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        if (page.isHostAllowed(url)) return null
        // A blocked host gets an empty answer instead of its content.
        page.scope.launch(start = CoroutineStart.UNDISPATCHED) { EmitHostBlocked(page, url).invoke() }
        return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
    }

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        page.scope.launch(start = CoroutineStart.UNDISPATCHED) { EmitStarted(page, url).invoke() }
    }

    override fun onPageCommitVisible(view: WebView?, url: String) {
        page.scope.launch(start = CoroutineStart.UNDISPATCHED) { EmitVisible(page, url).invoke() }
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String, isReload: Boolean) {
        page.scope.launch(start = CoroutineStart.UNDISPATCHED) { EmitLocationChange(page, url).invoke() }
    }

    override fun onPageFinished(view: WebView?, url: String) {
        page.scope.launch(start = CoroutineStart.UNDISPATCHED) { EmitFinished(page, url).invoke() }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
        // Only the page's own load fails the page; a failed subresource does not.
        if (!request.isForMainFrame) return
        page.scope.launch(start = CoroutineStart.UNDISPATCHED) { EmitError(page, page.mapErrorCodeToMessage(error.errorCode)).invoke() }
    }
}
