/* Host-side helper: runs a coroutine on the main dispatcher while turning Robolectric's paused main looper, as Android's main thread would. */
package financial.atomic.muppet.host

import android.os.Looper
import android.os.MessageQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

/**
 * Runs [block] on the main thread (the caller's, under Robolectric) and returns its result. It gives up
 * when the main thread has had no work for [timeoutMs]: the limit counts from its last work, not from the start.
 */
fun <T> onMain(timeoutMs: Long = 20_000, block: suspend CoroutineScope.() -> T): T {
    val result = CoroutineScope(Dispatchers.Main).async(block = block)
    var worked = System.nanoTime()
    val progress = MessageQueue.IdleHandler { worked = System.nanoTime(); true }
    Looper.getMainLooper().queue.addIdleHandler(progress)
    while (!result.isCompleted) {
        check(System.nanoTime() - worked < TimeUnit.MILLISECONDS.toNanos(timeoutMs)) { "the main thread had no work for $timeoutMs ms" }
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS)
        Thread.sleep(1)
    }
    Looper.getMainLooper().queue.removeIdleHandler(progress)
    return runBlocking { result.await() }
}
