package financial.atomic.muppet.task

import financial.atomic.muppet.impl.Page
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.http.Cookie
import io.ktor.http.Url

/**
 * The page's cookie jar as a client's cookie storage: requests read the page's cookies and the
 * cookies that responses set go to the page, each through [transform].
 */
class PageCookiesStorage(
    private val page: Page<*>,
    private val transform: (Cookie) -> Cookie
) : CookiesStorage {
    override suspend fun get(requestUrl: Url): List<Cookie> = CookieListLoader(page, requestUrl, transform).load()

    override suspend fun addCookie(requestUrl: Url, cookie: Cookie) =
        SetCookieAction(page, transform, cookie, requestUrl).run()

    override fun close() {
    }
}
