/*
 * Evaluates a JavaScript expression on the page and suspends until its result arrives, then hands
 * that possibly null result to the callback.
 */
package financial.atomic.muppet.callbacks

import financial.atomic.muppet.Page
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EvaluateScript(private val page: Page, private val expression: String, private val callback: (String?) -> Unit) {

    suspend fun invoke() {
        val value = page.evaluate(expression).await()
        // Switching to Dispatchers.Main runs the callback on the main thread, wherever invoke
        // itself was launched.
        withContext(Dispatchers.Main) {
            CallbackTask(callback, value).invoke()
        }
    }
}
