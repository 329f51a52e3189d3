/*
 * Forwards the URL to the page as a visible event through its emit call.
 */
package financial.atomic.muppet.callbacks

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

class EmitVisible(private val page: Page, private val url: String) {

    suspend fun invoke() {
        page.emit(Event.visible, url)
    }
}
