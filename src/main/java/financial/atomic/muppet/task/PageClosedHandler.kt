package financial.atomic.muppet.task

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.impl.Browser

/**
 * Removes a page from a [Browser] when it is reported closed.
 */
class PageClosedHandler<T>(private val browser: Browser<T>) {

    /**
     * Removes the page whose handle matches the event's data, if any.
     */
    suspend fun onEvent(event: Emitter.Event<Any>) {
        // A non-String event.data throws ClassCastException. Only the first matching page is
        // removed.
        browser.pages.firstOrNull { it.handle() == event.data as String }?.let { page ->
            browser.removePage(page)
        }
    }
}
