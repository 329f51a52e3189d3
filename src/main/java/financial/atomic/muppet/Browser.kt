package financial.atomic.muppet

import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The WebView browser: each new page is a WebView added to [container]; all pages share the
 * WebView cookie jar. Pages are made on the main thread.
 */
class Browser(container: ViewGroup) : financial.atomic.muppet.impl.Browser<WebView>(
    financial.atomic.muppet.inter.Page.Factory { browser ->
        Page(browser, WebView(container.context).also { container.addView(it) })
    }
) {
    fun cookieManager(): CookieManager = CookieManager.getInstance()

    suspend fun clearAllCookies(): Boolean = withContext(Dispatchers.Main) {
        val removed = suspendCancellableCoroutine { done ->
            cookieManager().removeAllCookies { done.resume(it) }
        }
        cookieManager().flush()
        removed
    }
}
