/*
 * Emits the browser's closed event, with its handle as payload.
 */
package financial.atomic.muppet.impl

class BrowserClosedEmitter(private val browser: Browser<*>) {

    suspend fun emitClosed() {
        browser.emit(Browser.Event.closed, browser.handle())
    }

}
