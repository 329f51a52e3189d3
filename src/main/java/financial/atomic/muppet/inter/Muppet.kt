package financial.atomic.muppet.inter

/**
 * [Muppet] is the root that launches browsers and finds their pages.
 */
interface Muppet<T> : Emitter<Any> {
    fun launch(factory: Browser.Factory<T>): Browser<T>

    fun getPage(handle: String): Page<T>?

    fun inject(page: Page<T>, factory: Browser.Factory<T>)
}
