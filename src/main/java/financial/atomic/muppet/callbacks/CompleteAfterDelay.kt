/*
 * Suspends for delayMs, then completes the deferred with false; if something completed it first,
 * this later complete call has no effect.
 */
package financial.atomic.muppet.callbacks

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

class CompleteAfterDelay(private val delayMs: Long, private val deferred: CompletableDeferred<Boolean>) {

    suspend fun invoke() {
        delay(delayMs)
        deferred.complete(false)
    }
}
