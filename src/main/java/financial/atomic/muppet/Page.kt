/*
 * Wraps an Android WebView as a scriptable page, with a coroutine API to load URLs, run
 * JavaScript, read and write cookies, take screenshots and show or hide the view. Every WebView
 * call is switched onto the main dispatcher. Script results come back as JSON text, are unwrapped
 * by parseJsonString and complete a Deferred. initialize must run before page scripts can call
 * back into Kotlin. It exposes a bridge under the tag name, whose event method feeds emit and
 * whose result method completes entries in pendingResults, and it replays userScripts each time a
 * page starts loading.
 */
package financial.atomic.muppet

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import financial.atomic.muppet.callbacks.AddJsInterface
import financial.atomic.muppet.callbacks.CompleteAfterDelay
import financial.atomic.muppet.callbacks.CookieInterceptor
import financial.atomic.muppet.callbacks.CookieParser
import financial.atomic.muppet.callbacks.EvaluateScript
import financial.atomic.muppet.callbacks.GoBack
import financial.atomic.muppet.callbacks.GoForward
import financial.atomic.muppet.callbacks.PageChromeClient
import financial.atomic.muppet.callbacks.PageWebViewClient
import financial.atomic.muppet.callbacks.PermissionFragment
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import io.ktor.http.renderSetCookieHeader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.StringReader
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class Page(browser: financial.atomic.muppet.inter.Browser<WebView>, webView: WebView) :
    financial.atomic.muppet.impl.Page<WebView>(browser, webView), financial.atomic.muppet.inter.Page<WebView> {
    internal val webView: WebView get() = view

    /**
     * Scripts are only ever added, never removed. They run on each later started event, so a new
     * script reaches the next document, not the one already loaded.
     */
    internal val userScripts = mutableListOf<String>()

    /**
     * Per-call clients are derived from this one with newBuilder. They keep its CookieInterceptor
     * and connection pool and change only the redirect setting.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addNetworkInterceptor(CookieInterceptor())
        .build()

    /**
     * The clients are installed here, so they are in place before any load is started.
     */
    init {
        setupWebViewClient()
        setupChromeClient()
    }

    internal fun sendHttpRequest(
        method: String,
        url: String,
        data: String?,
        headers: Map<String, String>?,
        followRedirects: Boolean
    ): okhttp3.Response {
        // An empty method becomes GET, and the method is uppercased, so "post" becomes "POST".
        // Null or empty data gives no body, and OkHttp throws IllegalArgumentException for POST or
        // PUT without a body, or for GET with one.
        val request = Request.Builder()
            .url(url)
            .method(
                method.ifEmpty { "GET" }.uppercase(),
                data?.takeIf { it.isNotEmpty() }?.toRequestBody()
            ).apply {
                // OkHttp only decompresses gzip transparently when it added Accept-Encoding
                // itself. A header supplied by the caller would leave the body compressed.
                headers?.forEach { (key, value) ->
                    if (!key.equals("Accept-Encoding", ignoreCase = true)) {
                        addHeader(key, value)
                    }
                }
            }
            .build()

        // execute() blocks the calling thread, and the caller owns the returned Response and must
        // close it.
        return httpClient.newBuilder()
            .followRedirects(followRedirects)
            .build()
            .newCall(request)
            .execute()
    }

    /**
     * Decodes a JSON string literal; any other JSON value comes back as its JSON text. Returns null
     * for JSON null or a read error.
     */
    private fun parseJsonString(json: String?): String? =
        json?.let {
            // evaluateJavascript hands back JSON text. For example "\"abc\"" gives abc, "42" stays
            // "42", and "null" gives null.
            val reader = JsonReader(StringReader(it))
            reader.isLenient = true
            try {
                if (reader.peek() != JsonToken.NULL) {
                    if (reader.peek() == JsonToken.STRING) reader.nextString() else it
                } else {
                    null
                }
            } catch (_: IOException) {
                null
            } finally {
                try {
                    reader.close()
                } catch (_: IOException) {
                }
            }
        }

    /**
     * Returns the single headless fragment on the WebView's activity, found by tag so repeated
     * calls never add a second one. It returns null if the context is not a FragmentActivity, the
     * activity is finishing or destroyed, state is saved, or the commit throws.
     */
    internal fun ensurePermissionFragment(): PermissionFragment? {
        val activity = webView.context as? FragmentActivity ?: return null
        if (activity.isFinishing || activity.isDestroyed) return null

        val manager = activity.supportFragmentManager

        if (manager.isStateSaved) return null

        var fragment = manager.findFragmentByTag("PermissionFragment") as? PermissionFragment
        if (fragment == null) {
            fragment = PermissionFragment()

            try {
                manager.beginTransaction()
                    .add(fragment, "PermissionFragment")
                    .commitAllowingStateLoss()
            } catch (_: Exception) {
                // commitAllowingStateLoss only schedules the add, so a fragment returned on the
                // first call may not be attached yet.
                return null
            }
        }

        return fragment
    }

    private fun setupChromeClient() {
        webView.webChromeClient = PageChromeClient(this)
    }

    private fun setupWebViewClient() {
        webView.webViewClient = PageWebViewClient(this)
    }

    /**
     * The handler is registered before the page listener exists, so no event slips through. target
     * is pasted in raw, so "window" yields window.addEventListener('type', ...). Events reach
     * Kotlin through the bridge's event method, so setupJSObject must have run.
     */
    suspend fun addEventListener(target: String, type: String, handler: suspend (Emitter.Event<Any>) -> Unit) {
        on(type, handler)
        val evaluateScript =
            "$target.addEventListener('$type', (e) => $tag.event(e.type, e.detail))"
        evaluate(evaluateScript).await()
    }

    override suspend fun addUserScript(script: String) {
        userScripts.add(script)
    }

    /** Brings this page's WebView to front (z-order). */
    suspend fun bringToFront(): Boolean = withContext(Dispatchers.Main) {
        webView.bringToFront()
        true
    }
    /**
     * Throws ClassCastException if the browser is not this package's Browser.
     */
    fun browser(): Browser = browser as Browser
    suspend fun clear() {
        withContext(Dispatchers.Main) { webView.clearCache(true) }
    }
    suspend fun clearAllCookies(): Boolean = browser().clearAllCookies()
    suspend fun clearHistory() {
        withContext(Dispatchers.Main) { webView.clearHistory() }
    }
    /**
     * Gives an empty string when there is no documentElement or when the script result is null.
     */
    suspend fun content(): String = evaluate("document.documentElement?.outerHTML || ''").await() ?: ""
    suspend fun cookie(url: String? = null): String {
        // Falls back to the current URL, and returns "" when both URLs are null or no cookies are
        // stored.
        return (url ?: url() ?: return "").let { browser().cookieManager().getCookie(it) } ?: ""
    }

    override suspend fun cookies(url: String): List<Cookie> {
        // Throws MalformedURLException for an invalid URL.
        val docURL = java.net.URL(url)
        return CookieParser.parse(cookie(url))
            .map {
                Cookie(
                    it.first,
                    it.second,
                    encoding = CookieEncoding.RAW,
                    path = "/",
                    domain = docURL.host
                )
            }
    }

    /**
     * Only the evaluateJavascript call runs on Main. The Deferred completes later, when the
     * WebView calls back.
     */
    override suspend fun evaluate(js: String): Deferred<String?> =
        withContext(Dispatchers.Main) {
            val result = CompletableDeferred<String?>()
            webView.evaluateJavascript(js) { result.complete(parseJsonString(it)) }
            result
        }

    suspend fun exposeObject(name: String, bridge: Any) {
        withContext(Dispatchers.Main) { AddJsInterface(this@Page, bridge, name).invoke() }
    }

    suspend fun goBack() {
        withContext(Dispatchers.Main) { GoBack(this@Page).invoke() }
    }
    suspend fun goForward() {
        withContext(Dispatchers.Main) { GoForward(this@Page).invoke() }
    }

    override suspend fun goto(url: String, headers: Map<String, String>, timeout: Long):
        Deferred<Boolean> =
        withContext(Dispatchers.Main) {
            // Completes with true when the page finishes, false on a load error or after timeout ms.
            val result = CompletableDeferred<Boolean>()
            // Whichever listener fires first decides the result. A second complete on the Deferred
            // is ignored.
            val finished = once(financial.atomic.muppet.impl.Page.Event.finished) { result.complete(true) }
            val failed = once(financial.atomic.muppet.impl.Page.Event.error) { result.complete(false) }
            val timer = scope.launch { CompleteAfterDelay(timeout, result).invoke() }
            // Cleanup runs however the Deferred completes, so a later finish from another load
            // cannot fire these listeners and the timer cannot outlive the load.
            result.invokeOnCompletion { off(finished); off(failed); timer.cancel() }
            // Loading starts only after the listeners are in place, so a very fast finish is not
            // missed.
            webView.loadUrl(url, headers)
            result
        }

    override suspend fun hide(animate: Boolean) {
        withContext(Dispatchers.Main) {
            if (animate) {
                // The view stays laid out until the fade ends, and its alpha is left at 0.
                webView.animate().alpha(0f).withEndAction { webView.visibility = View.GONE }.start()
            } else {
                webView.visibility = View.GONE
            }
        }
    }

    override suspend fun initialize() {
        // JavaScript is enabled before the bridge is exposed and before any page loads.
        setJavaScriptEnabled(true)
        setDomStorageEnabled(true)
        setupJSObject()
        with(view()) {
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.setSupportMultipleWindows(true)
        }
    }

    suspend fun isJavaScriptEnabled(): Boolean =
        withContext(Dispatchers.Main) { webView.settings.javaScriptEnabled }

    override suspend fun progress(): Int =
        withContext(Dispatchers.Main) { webView.progress }

    suspend fun request(method: String, url: String, headers: Map<String, String>?):
        financial.atomic.muppet.http.Response =
        request(method, url, null, headers)

    override suspend fun screenshot(width: Int, height: Int, quality: Double): String =
        withContext(Dispatchers.Main) {
            // A size of 0 takes the WebView's own size.
            val bitmap = Bitmap.createBitmap(
                (if (width > 0) width else webView.width).coerceAtLeast(1),
                (if (height > 0) height else webView.height).coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
            )
            // A bitmap smaller than the view crops the drawing from its top-left corner rather
            // than scaling it.
            webView.draw(Canvas(bitmap))
            val out = ByteArrayOutputStream()
            // quality is a fraction, so 0.8 becomes 80. Bitmap.compress throws for values outside
            // 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, (quality * 100).toInt(), out)
            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        }

    suspend fun setAcceptThirdPartyCookies(enabled: Boolean): Page =
        withContext(Dispatchers.Main) {
            browser().cookieManager().setAcceptThirdPartyCookies(webView, enabled)
            return@withContext this@Page
        }

    suspend fun setContent(content: String) {
        // Base64 keeps characters such as '#' and '%' in the HTML from being read as URL syntax by
        // loadData.
        val data = Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP)
        withContext(Dispatchers.Main) { webView.loadData(data, "text/html", "base64") }
    }

    suspend fun setCookie(url: String, value: String) {
        withContext(Dispatchers.Main) { browser().cookieManager().setCookie(url, value) }
    }

    suspend fun setDomStorageEnabled(enabled: Boolean) {
        withContext(Dispatchers.Main) { webView.settings.domStorageEnabled = enabled }
    }

    suspend fun setJavaScriptEnabled(enabled: Boolean) {
        withContext(Dispatchers.Main) { webView.settings.javaScriptEnabled = enabled }
    }

    override suspend fun setUserAgent(userAgent: String) {
        withContext(Dispatchers.Main) { webView.settings.userAgentString = userAgent }
    }

    override suspend fun show(animate: Boolean) {
        withContext(Dispatchers.Main) {
            // Cancelling a hide's fade drops its end action, which would set GONE again.
            webView.animate().cancel()
            webView.visibility = View.VISIBLE
            if (animate) {
                webView.alpha = 0f
                webView.animate().alpha(1f).start()
            } else {
                // An animated hide left alpha at 0.
                webView.alpha = 1f
            }
        }
    }

    /**
     * Null before anything has been loaded.
     */
    override suspend fun url(): String? = withContext(Dispatchers.Main) { webView.url }
    override suspend fun userAgent(): String =
        withContext(Dispatchers.Main) { webView.settings.userAgentString }

    override fun evaluate(js: String, handler: (String?) -> Unit) {
        // Returns at once. The handler receives the result later, from the coroutine launched in
        // scope.
        scope.launch { EvaluateScript(this@Page, js, handler).invoke() }
    }

    private suspend fun setupJSObject() {
        exposeObject(
            tag,
            object : Any() {
                @JavascriptInterface
                fun event(type: String, data: String?): Job = scope.launch {
                    emit(type, data)
                }

                @JavascriptInterface
                fun result(key: Int, result: String?) {
                    // remove makes each key complete at most once, and a key with no pending entry
                    // is ignored.
                    pendingResults.remove(key)?.complete(result)
                }
            }
        )

        // Re-inject the registered user scripts whenever a page starts loading
        on(financial.atomic.muppet.impl.Page.Event.started) {
            // Scripts are started in list order and none is awaited.
            userScripts.forEach { script -> evaluate(script) }
        }
    }

    suspend fun request(method: String, url: String, data: JSONObject, headers: Map<String, String>?):
        financial.atomic.muppet.http.Response =
        request(method, url, data.toString(), headers)

    suspend fun request(method: String, url: String, data: String):
        financial.atomic.muppet.http.Response =
        request(method, url, data, null)

    override suspend fun setCookie(cookie: Cookie) {
        val host = cookie.domain?.substringBeforeLast(':')
        val protocol = if (cookie.secure) "https" else "http"
        setCookie(
            "$protocol://${cookie.domain}${cookie.path ?: ""}",
            renderSetCookieHeader(cookie.copy(domain = host))
        )
    }

    override fun view(): WebView = webView

    /**
     * Returning true cancels the navigation. A disallowed host emits a "navigation" event with the
     * URL. mailto and tel links always open in a system app and are cancelled, even when the host
     * is allowed.
     */
    internal fun shouldOverrideUrlLoading(uri: Uri): Boolean {
        var stop = !isHostAllowed(uri.toString())
        if (stop) scope.launch { emit("navigation", uri.toString()) }
        if (uri.toString().startsWith("mailto")) {
            stop = true
            webView.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        if (uri.toString().startsWith("tel")) {
            stop = true
            webView.context.startActivity(Intent(Intent.ACTION_DIAL, uri))
        }
        return stop
    }

    /**
     * Codes without a match, including null, give text such as "unknown-error-42" or
     * "unknown-error-null".
     */
    internal fun mapErrorCodeToMessage(errorCode: Int?) = when (errorCode) {
        WebViewClient.ERROR_AUTHENTICATION -> "error-authentication"
        WebViewClient.ERROR_BAD_URL -> "error-bad-url"
        WebViewClient.ERROR_CONNECT -> "error-connect"
        WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> "error-failed-ssl-handshake"
        WebViewClient.ERROR_FILE -> "error-file"
        WebViewClient.ERROR_FILE_NOT_FOUND -> "error-file-not-found"
        WebViewClient.ERROR_HOST_LOOKUP -> "error-host-lookup"
        WebViewClient.ERROR_IO -> "error-io"
        WebViewClient.ERROR_PROXY_AUTHENTICATION -> "error-proxy-authentication"
        WebViewClient.ERROR_REDIRECT_LOOP -> "error-redirect-loop"
        WebViewClient.ERROR_TIMEOUT -> "error-timeout"
        WebViewClient.ERROR_TOO_MANY_REQUESTS -> "error-too-many-requests"
        WebViewClient.ERROR_UNKNOWN -> "error-unknown"
        WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> "error-unsupported-auth-scheme"
        WebViewClient.ERROR_UNSUPPORTED_SCHEME -> "error-unsupported-scheme"
        else -> "unknown-error-$errorCode"
    }
}
