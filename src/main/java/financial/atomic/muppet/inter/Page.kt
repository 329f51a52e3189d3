package financial.atomic.muppet.inter

import financial.atomic.muppet.http.Response
import io.ktor.http.Cookie
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow

/**
 * [Page] defines a page.
 *
 * @param T represents the type of the page object.
 */
interface Page<T> : Emitter<Any> {
    fun handle(): String

    fun parent(): Page<T>?

    fun setHostAllowList(allowed: List<String>)

    fun clearHostAllowList()

    /**
     * Returns the page object of type T.
     */
    fun view(): T

    suspend fun setUserAgent(userAgent: String)

    suspend fun userAgent(): String

    suspend fun addUserScript(script: String)

    /**
     * Returns a Deferred, so the caller decides whether to await the navigation result. No extra
     * headers are sent by default.
     */
    suspend fun goto(
        url: String,
        headers: Map<String, String> = emptyMap(),
        timeout: Long = 30_000
    ): Deferred<Boolean>

    /** Returns a [Deferred] completing with [String] representing the
     * evaluated [js]. */
    suspend fun evaluate(js: String): Deferred<String?>

    /** [evaluate] evaluates the provided javascript, calling the [handler]
     * upon completion. */
    fun evaluate(js: String, handler: (String?) -> Unit)

    suspend fun progress(): Int

    suspend fun url(): String?

    suspend fun cookies(url: String): List<Cookie>

    /**
     * The single-cookie overload below takes the same Cookie type.
     */
    suspend fun setCookie(cookies: List<Cookie>)

    suspend fun setCookie(cookie: Cookie)

    suspend fun screenshot(
        width: Int = 0,
        height: Int = 0,
        quality: Double = 0.8
    ): String

    /**
     * followRedirects defaults to true. stream is null unless the caller supplies a Flow of byte
     * chunks.
     */
    suspend fun request(
        method: String,
        url: String,
        data: String?,
        headers: Map<String, String>?,
        followRedirects: Boolean = true,
        stream: Flow<ByteArray>? = null
    ): Response

    fun close()

    /**
     * Both show and hide animate unless passed false.
     */
    suspend fun show(animate: Boolean = true)

    suspend fun hide(animate: Boolean = true)

    /**
     * Because this is a fun interface, newPage can take a lambda that builds the page from its
     * Browser.
     */
    fun interface Factory<T> {
        fun create(browser: Browser<T>): Page<T>
    }
}
