/*
 * Declares a browser that emits events, creates pages by default or through a factory, lists its
 * pages and closes.
 */
package financial.atomic.muppet.inter

interface Browser<T>: Emitter<Any> {
    fun handle(): String
    suspend fun newPage(): Page<out T>
    suspend fun newPage(factory: Page.Factory<T>): Page<out T>
    suspend fun newPage(factory: (browser: Browser<T>) -> Page<T>): Page<out T>
    fun pages(): List<Page<T>>
    suspend fun close()
    fun interface Factory<T> {
        fun create(muppet: Muppet<T>): Browser<T>
    }
}
