package financial.atomic.muppet.task

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.impl.Muppet

/**
 * Removes a browser from [Muppet] when it is reported removed.
 */
class BrowserRemovedHandler<T>(private val muppet: Muppet<T>) {

    /**
     * Removes the browser whose handle matches the event's data, if any.
     */
    suspend fun onEvent(event: Emitter.Event<Any>) {
        // A non-String event.data throws ClassCastException. Only the first matching browser is
        // removed.
        muppet.browsers.firstOrNull { it.handle() == event.data as String }?.let { browser ->
            muppet.removeBrowser(browser)
        }
    }

}
