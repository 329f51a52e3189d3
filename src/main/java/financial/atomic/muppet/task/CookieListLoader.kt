package financial.atomic.muppet.task

import financial.atomic.muppet.impl.Page
import io.ktor.http.Cookie
import io.ktor.http.Url

/**
 * Loads the cookies a [Page] holds for a URL, passing each through a transform.
 */
class CookieListLoader(
    private val page: Page<*>,
    private val url: Url,
    private val transform: (Cookie) -> Cookie
) {
    suspend fun load(): List<Cookie> {
        // Cookies keep their returned order, and each one passes through transform.
        return page.cookies(url.toString()).map { transform(it) }
    }
}
