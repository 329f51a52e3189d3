/*
 * Moves the page's WebView back one history entry, and does nothing when there is none.
 */
package financial.atomic.muppet.callbacks

import financial.atomic.muppet.Page

class GoBack(private val page: Page) {

    suspend fun invoke() {
        if (page.webView.canGoBack()) page.webView.goBack()
    }
}
