/* Host-side helper: runs a coroutine on the main dispatcher while turning Robolectric's paused main looper, as Android's main thread would. */
package financial.atomic.muppet.host

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

/** Runs [block] on the main thread (the caller's, under Robolectric) and returns its result. */
fun <T> onMain(timeoutMs: Long = 20_000, block: suspend CoroutineScope.() -> T): T {
    val result = CoroutineScope(Dispatchers.Main).async(block = block)
    val end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
    while (!result.isCompleted) {
        check(System.nanoTime() < end) { "the main thread's work did not end in $timeoutMs ms" }
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS)
        Thread.sleep(1)
    }
    return runBlocking { result.await() }
}
