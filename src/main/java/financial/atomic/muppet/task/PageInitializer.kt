package financial.atomic.muppet.task

import financial.atomic.muppet.impl.Page

/**
 * Initializes a [Page] and then completes its ready deferred with it.
 */
class PageInitializer<T>(private val page: Page<T>) {
    suspend fun run() {
        page.initialize()
        // If initialize throws, ready is left incomplete here.
        page.ready.complete(page)
    }
}
