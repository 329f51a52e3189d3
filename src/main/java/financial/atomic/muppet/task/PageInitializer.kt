package financial.atomic.muppet.task

import financial.atomic.muppet.impl.Page

/**
 * Initializes a [Page] and then completes its ready deferred with it.
 */
class PageInitializer(private val page: Page) {
    suspend fun run() {
        page.initialize()
        // If initialize throws, ready is left incomplete here.
        page.ready.complete(page)
    }
}
