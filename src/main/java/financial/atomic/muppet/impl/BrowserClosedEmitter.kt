package financial.atomic.muppet.impl

class BrowserClosedEmitter(private val browser: financial.atomic.muppet.impl.Browser<*>) {

    suspend fun emitClosed() {
        // Listeners get the browser's handle string, not the browser object.
        browser.emit(financial.atomic.muppet.impl.Browser.Event.closed, browser.handle())
    }

}
