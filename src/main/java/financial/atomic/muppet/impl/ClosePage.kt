/*
 * Tears a page down at most once: waits until it is ready, optionally hides it, closes both
 * clients, emits closed, then cancels its scope.
 */
package financial.atomic.muppet.impl

import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.withLock

internal suspend fun closePage(page: Page<*>) {
    // Only one body of this function should run.
    page.mutex.withLock {
        // Later calls return at once, without waiting for the first call to finish.
        if (page.closing) {
            return
        }
        page.closing = true
    }

    page.ready.await()

    if (page.options.hideOnClose) page.hide()

    page.awaitReady()

    page.client.close()
    page.noRedirectClient.close()

    page.emit(Page.Event.closed, page.handle())

    page.scope.cancel()
}
