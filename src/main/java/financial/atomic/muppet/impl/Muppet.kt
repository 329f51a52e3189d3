/*
 * Tracks launched browsers and finds pages by handle across all of them. addBrowser lists a
 * browser and hands its closed events to BrowserRemovedHandler, while removeBrowser only drops it
 * from the list. inject passes this instance on to the package-level inject function.
 */
package financial.atomic.muppet.impl

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.inject
import financial.atomic.muppet.task.BrowserRemovedHandler

abstract class Muppet<T>() : Emitter<Any>(), financial.atomic.muppet.inter.Muppet<T> {

    val browsers = mutableListOf<financial.atomic.muppet.inter.Browser<T>>()


    fun addBrowser(browser: financial.atomic.muppet.inter.Browser<T>) {
        browsers.add(browser)

        browser.on(Browser.Event.closed) { BrowserRemovedHandler(this).onEvent(it) }
    }

    override fun getPage(handle: String): financial.atomic.muppet.inter.Page<T>? {
        var result: financial.atomic.muppet.inter.Page<T>? = null
        // Every page of every browser is checked with no early exit, so when handles are shared
        // the last match wins; null means no page matched.
        browsers.forEach{ b ->
            b.pages().forEach{ p ->
                if (p.handle() == handle) {
                    result = p
                }
            }
        }
        return result
    }

    override fun inject(page: financial.atomic.muppet.inter.Page<T>, factory: financial.atomic.muppet.inter.Browser.Factory<T>) {
        return inject(muppet= this, sourcePage = page, factory = factory)
    }

    fun removeBrowser(browser: financial.atomic.muppet.inter.Browser<T>) {
        browsers.remove(browser)
    }

    abstract override fun launch(factory: financial.atomic.muppet.inter.Browser.Factory<T>): financial.atomic.muppet.inter.Browser<T>

}
