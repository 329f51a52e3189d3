/*
 * Exposes the bridge object to the page's JavaScript under the given name through the page's
 * WebView.
 */
package financial.atomic.muppet.callbacks

import financial.atomic.muppet.Page

class AddJsInterface(private val page: Page, private val bridge: Any, private val name: String) {

    fun invoke() {
        page.webView.addJavascriptInterface(bridge, name)
    }
}
