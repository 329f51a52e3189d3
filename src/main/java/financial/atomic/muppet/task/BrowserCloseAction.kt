/*
 * Removes and closes every page of a browser, then emits the browser's closed event on the main
 * dispatcher without waiting for it.
 */
package financial.atomic.muppet.task

import financial.atomic.muppet.impl.Browser
import financial.atomic.muppet.impl.BrowserClosedEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Closes a [Browser] instance.
 */
class BrowserCloseAction<T>(private val browser: Browser<T>) {

    suspend fun run() {
        val iterator = browser.pages.iterator()
        while (iterator.hasNext()) {
            val page = iterator.next()
            browser.removePage(page, true)
            // Removing through the iterator keeps the loop valid while the page leaves the
            // collection.
            iterator.remove()
            page.close()
        }
        CoroutineScope(Dispatchers.Main).launch { BrowserClosedEmitter(browser).emitClosed() }
    }

}
