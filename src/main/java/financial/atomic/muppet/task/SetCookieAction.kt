package financial.atomic.muppet.task

import financial.atomic.muppet.impl.Page
import io.ktor.http.Cookie
import io.ktor.http.Url
import io.ktor.http.hostWithPort

/**
 * Sets a cookie on a [Page], taking a missing domain from the URL and defaulting a missing path to "/".
 */
class SetCookieAction(
    private val page: Page<*>,
    private val transform: (Cookie) -> Cookie,
    private val cookie: Cookie,
    private val url: Url
) {
    suspend fun run() {
        page.setCookie(transform(
            cookie.copy(domain = cookie.domain ?: url.hostWithPort, path = cookie.path ?: "/")
        ))
    }
}
