package financial.atomic.muppet.callbacks

import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.WebView
import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

/** Hands an evaluation result to its callback. */
class CallbackTask(private val callback: (String?) -> Unit, private val value: String?) {
    fun invoke() = callback(value)
}

/** The page's script closed its window: the page reports close, then closes. */
class CloseWindowTask(private val page: Page) {
    suspend fun invoke() {
        page.emit(Event.close, page.handle())
        page.close()
    }
}

class ConsoleMessageTask(private val page: Page, private val message: ConsoleMessage?) {
    suspend fun invoke() {
        page.emit(Event.console, message?.message())
    }
}

/**
 * The page's script opened a window: a new page of the same browser takes it, with this page as
 * its parent, and this page reports popup with the new page's handle.
 */
class CreateWindowTask(private val page: Page, private val resultMsg: Message?) {
    suspend fun invoke() {
        val message = resultMsg ?: return
        val child = page.browser().newPage() as Page
        child.parentPage = page
        (message.obj as WebView.WebViewTransport).webView = child.view()
        message.sendToTarget()
        page.emit(Event.popup, child.handle())
    }
}

class ProgressTask(private val page: Page, private val progress: Int) {
    suspend fun invoke() {
        page.emit(Event.progress, progress)
    }
}
