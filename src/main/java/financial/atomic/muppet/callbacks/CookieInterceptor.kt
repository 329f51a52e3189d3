package financial.atomic.muppet.callbacks

import android.webkit.CookieManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the WebView's cookies with each OkHttp call and stores the cookies it sets.
 */
class CookieInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.toString()
        val cookies = CookieManager.getInstance()
        val request = cookies.getCookie(url)?.takeIf { it.isNotEmpty() }
            ?.let { chain.request().newBuilder().header("Cookie", it).build() } ?: chain.request()
        val response = chain.proceed(request)
        response.headers("Set-Cookie").forEach { cookies.setCookie(url, it) }
        return response
    }
}
