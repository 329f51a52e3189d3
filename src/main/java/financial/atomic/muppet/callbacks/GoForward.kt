/*
 * Moves the page's WebView forward one history entry, and does nothing when there is none.
 */
package financial.atomic.muppet.callbacks

import financial.atomic.muppet.Page

class GoForward(private val page: Page) {

    suspend fun invoke() {
        if (page.webView.canGoForward()) page.webView.goForward()
    }
}
