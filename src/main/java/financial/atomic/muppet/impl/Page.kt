/*
 * Base for a page that wraps a platform view of type T and owns two HTTP clients, a cookie hook
 * and a host allow list. Construction launches PageInitializer on the main dispatcher, and ready,
 * pendingResults and mutex are state shared with that and other code. request picks the
 * redirect-following client or the no-redirect copy derived from it, so both carry the same
 * plugins. PageCookiesStorage is handed normalizeCookie as part of the cookie hook. close only
 * schedules closePage on the main dispatcher and returns at once.
 */
package financial.atomic.muppet.impl

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.body.ContentTypeFallbackPlugin
import financial.atomic.muppet.body.CookiesFeature
import financial.atomic.muppet.body.ForceHttpsConfig
import financial.atomic.muppet.body.ForceHttpsPlugin
import financial.atomic.muppet.callbacks.DebugMode
import financial.atomic.muppet.http.request
import financial.atomic.muppet.task.PageCookiesStorage
import financial.atomic.muppet.task.PageInitializer
import financial.atomic.muppet.task.PageOptions
import financial.atomic.muppet.task.isExcludedChar
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import io.ktor.http.Url
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import financial.atomic.muppet.http.Response

abstract class Page<T>(browser: financial.atomic.muppet.inter.Browser<T>, view: T) : Emitter<Any>(), financial.atomic.muppet.inter.Page<T> {

    val options = PageOptions()

    val tag: String = "MuppetPage_${hashCode()}"

    /**
     * Pending results are keyed by integer, and each completes with a nullable string;
     * LinkedHashMap keeps them in insertion order.
     */
    val pendingResults: MutableMap<Int, CompletableDeferred<String?>> = LinkedHashMap()

    /**
     * Background scope on Default; close launches through it and then switches to Main.
     */
    val scope = CoroutineScope(Dispatchers.Default)

    val ready = CompletableDeferred<financial.atomic.muppet.inter.Page<T>>()

    var parentPage: financial.atomic.muppet.inter.Page<T>? = null

    var closing = false

    val browser: financial.atomic.muppet.inter.Browser<T> = browser

    val view: T = view

    val hostAllowList = mutableListOf<String>()

    /**
     * Built during construction, so configureClient runs before any subclass initializer.
     * Properties and the init block run in declaration order, so client must stay above
     * noRedirectClient.
     */
    val client: HttpClient = HttpClient { configureClient(this@Page, this) }

    private fun disableRedirects(config: HttpClientConfig<*>) {
        config.followRedirects = false
    }

    /**
     * Derived from client's configuration, so it keeps the same plugins and cookie hook and only
     * stops following redirects.
     */
    val noRedirectClient: HttpClient = client.config { disableRedirects(this) }

    internal val mutex = Mutex()

    override fun view(): T {
        return this.view
    }

    private fun configureHttpsExemptHosts(config: ForceHttpsConfig) {
        // Only in debug mode is localhost exempt from forced HTTPS; otherwise the exempt set is
        // empty.
        config.hosts = if (DebugMode.isEnabled)
            setOf("localhost")
        else
            setOf()
    }

    init {
        // The launch is dispatched rather than run inline, and every property declared above is
        // already set when it is queued.
        CoroutineScope(Dispatchers.Main).launch { PageInitializer(this@Page).run() }
    }

    final override fun close() {
        // Returns at once; closePage runs later on the main dispatcher.
        scope.launch(Dispatchers.Main) { closePage(this@Page) }
    }

    override suspend fun request(
        method: String,
        url: String,
        data: String?,
        headers: Map<String, String>?,
        followRedirects: Boolean,
        stream: Flow<ByteArray>?
    ): Response {
        // followRedirects chooses the client and is also passed on to the request helper.
        val sourceClient = if (followRedirects) { client } else noRedirectClient

        return request(
            client = sourceClient,
            method = method,
            url = url,
            data = data,
            headers = headers,
            followRedirects = followRedirects,
            stream = stream
        )
    }

    private fun configureClient(page: Page<*>, config: HttpClientConfig<*>) {
        config.install(ForceHttpsPlugin.plugin) { configureHttpsExemptHosts(this) }

        config.install(ContentTypeFallbackPlugin.plugin)

        config.install(CookiesFeature) {
            addHook(PageCookiesStorage(page, ::normalizeCookie))
        }

    }

    // Unwraps double-quoted raw values and switches to URI encoding where the raw value cannot be sent as is.
    private fun normalizeCookie(cookie: Cookie): Cookie {
        var resultValue = cookie.value
        var resultEncoding = cookie.encoding

        // Only RAW cookies are changed; cookies with other encodings pass through with value and
        // encoding as they were.
        if (cookie.encoding == CookieEncoding.RAW) {
            // Example: the quoted value "abc" becomes abc with DQUOTES, and "a"b" becomes a"b with
            // URI_ENCODING. A value made of one quote mark also passes this test and becomes empty
            // with DQUOTES.
            if (cookie.value.startsWith("\"") && cookie.value.endsWith("\"")) {
                resultValue = cookie.value.drop(1).dropLast(1)
                resultEncoding = if (resultValue.contains("\"")) {
                        CookieEncoding.URI_ENCODING
                    } else {
                        CookieEncoding.DQUOTES
                    }
            } else if (cookie.value.any{ char -> isExcludedChar(char) }) {
                resultEncoding = CookieEncoding.URI_ENCODING
            }
        }

        // A copy is returned even when nothing changed.
        return cookie.copy(value = resultValue, encoding = resultEncoding)
    }


    override fun handle(): String {
        return this.hashCode().toString()
    }

    /**
     * The default returns at once; subclasses may override it to suspend until the page is ready.
     */
    open suspend fun awaitReady() {
    }

    override fun parent(): financial.atomic.muppet.inter.Page<T>? {
        return parentPage
    }

    abstract override fun evaluate(js: String, handler: (String?) -> Unit)

    abstract override suspend fun addUserScript(script: String)

    abstract override suspend fun evaluate(js: String): Deferred<String?>

    abstract override suspend fun progress(): Int

    abstract override suspend fun show(animate: Boolean)

    abstract override suspend fun hide(animate: Boolean)

    abstract override suspend fun setCookie(cookie: Cookie)

    private suspend fun setCookies(page: Page<*>, cookies: List<Cookie>) {
        // Cookies are set one at a time in list order, so an exception stops the remaining ones.
        for (cookie in cookies) {
            page.setCookie(cookie)
        }
    }

    abstract override suspend fun cookies(url: String): List<Cookie>

    abstract suspend fun initialize()

    abstract override suspend fun setUserAgent(userAgent: String)

    override suspend fun setCookie(cookies: List<Cookie>) {
        setCookies(page = this, cookies = cookies)
    }

    abstract override suspend fun url(): String?

    override fun clearHostAllowList() {
        hostAllowList.clear()
    }

    override fun setHostAllowList(allowed: List<String>) {
        // Replaces the list rather than merging into it; duplicates in allowed are kept.
        clearHostAllowList()
        hostAllowList.addAll(allowed)
    }

    // An empty allow list allows every host.
    fun isHostAllowed(uri: String): Boolean {
        // Url parses the string, and only its host part is compared against the entries.
        val url = Url(uri)

        return if (hostAllowList.size > 0) {
            hostAllowList.any { host -> hostMatches(url.host, host) }
        } else { true }
    }

    // Matches the host itself or any of its subdomains.
    private fun hostMatches(host: String, entry: String): Boolean {
        // Example: entry .b.c matches a.b.c but not b.c, while entry b.c matches b.c and a.b.c but
        // not ab.c. Both comparisons are case-sensitive as written.
        if (entry.startsWith(".")) return host.endsWith(entry)
        return host == entry || host.endsWith(".$entry")
    }

    enum class Event {
        console,
        close,
        closed,
        dispatch,
        domcontentloaded,
        started,
        finished,
        load,
        locationchange,
        domchange,
        progress,
        popup,
        visible,
        hostblocked,
        error,
    }
}
