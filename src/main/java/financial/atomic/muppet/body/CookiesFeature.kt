/*
 * A Ktor client plugin: Config.addHook collects CookiesStorage hooks in order, prepare hands that
 * list to the plugin, and install intercepts the request, send and receive pipelines with a
 * handler object built around the plugin on each pass.
 */
package financial.atomic.muppet.body

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpReceivePipeline
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.HttpSendPipeline
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import io.ktor.http.HttpHeaders
import io.ktor.http.clone
import io.ktor.http.parseClientCookiesHeader
import io.ktor.http.renderCookieHeader
import io.ktor.http.setCookie
import io.ktor.util.AttributeKey

/**
 * Keeps a client's cookies in its hooks: a Cookie header given with a request is stored first,
 * each request then carries the hooks' cookies for its URL, and each Set-Cookie is stored.
 */
class CookiesFeature internal constructor(private val hooks: List<CookiesStorage>) {

    /**
     * With no Cookie header this does nothing; otherwise each pair goes to every hook as a RAW
     * cookie, so "a=1; b=2" with two hooks makes four addCookie calls.
     */
    suspend fun handleRequestFirst(builder: HttpRequestBuilder) {
        val header = builder.headers[HttpHeaders.Cookie] ?: return
        val url = builder.url.clone().build()
        parseClientCookiesHeader(header).forEach { (name, value) ->
            hooks.forEach { it.addCookie(url, Cookie(name, value, CookieEncoding.RAW)) }
        }
    }

    /**
     * Must run after the caller's header has been stored, since it replaces the header, or removes
     * it when the hooks hold nothing for the URL.
     */
    suspend fun handleRequestSecond(builder: HttpRequestBuilder) {
        val url = builder.url.clone().build()
        // Hooks are read in order and their lists joined, so a cookie held by two hooks is sent
        // twice; a=1 and b=2 render as "a=1; b=2".
        val cookies = hooks.flatMap { it.get(url) }
        if (cookies.isEmpty()) {
            builder.headers.remove(HttpHeaders.Cookie)
        } else {
            builder.headers[HttpHeaders.Cookie] = cookies.joinToString("; ") { renderCookieHeader(it) }
        }
    }

    suspend fun handleResponse(response: HttpResponse) {
        // Cookies are filed under the URL of the request that got this response.
        val url = response.call.request.url
        response.setCookie().forEach { cookie -> hooks.forEach { it.addCookie(url, cookie) } }
    }

    class Config {
        internal val hooks = mutableListOf<CookiesStorage>()

        fun addHook(hook: CookiesStorage) {
            hooks.add(hook)
        }
    }

    companion object : HttpClientPlugin<Config, CookiesFeature> {
        override val key = AttributeKey<CookiesFeature>("CookiesFeature")

        override fun prepare(block: Config.() -> Unit): CookiesFeature = CookiesFeature(Config().apply(block).hooks)

        override fun install(plugin: CookiesFeature, scope: HttpClient) {
            scope.requestPipeline.intercept(HttpRequestPipeline.State) { RequestHandlerFirst(plugin)(this) }
            scope.sendPipeline.intercept(HttpSendPipeline.State) { RequestHandlerSecond(plugin)(this) }
            scope.receivePipeline.intercept(HttpReceivePipeline.State) { response -> ResponseHandler(plugin)(this, response) }
        }
    }
}
