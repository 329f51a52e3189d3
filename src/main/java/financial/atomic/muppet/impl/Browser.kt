/*
 * Keeps a browser's pages in a list, creating each one through a page factory and emitting a page
 * event with the new page's handle. Every newPage overload ends in the Factory overload, which
 * builds the page for this browser and passes it to addPage. addPage hands the page's closed
 * events to PageClosedHandler. It launches the page emit on the main dispatcher without waiting
 * for it, so listeners may run after addPage has returned and the page is already listed. close
 * runs BrowserCloseAction on the main dispatcher.
 */
package financial.atomic.muppet.impl

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.task.BrowserCloseAction
import financial.atomic.muppet.task.PageClosedHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class Browser<T>(val factory: financial.atomic.muppet.inter.Page.Factory<T>) : Emitter<Any>(), financial.atomic.muppet.inter.Browser<T> {

    /**
     * pages() hands out this same list object, so callers see later additions and removals.
     */
    val pages: MutableList<financial.atomic.muppet.inter.Page<T>> = ArrayList()

    override fun pages(): List<financial.atomic.muppet.inter.Page<T>> {
        return pages
    }

    open fun removePage(page: financial.atomic.muppet.inter.Page<T>, keep: Boolean = false) {
        // With keep set, the page stays listed; a page that is not in the list is ignored.
        if (keep) return
        pages.remove(page)
    }

    fun addPage(page: financial.atomic.muppet.inter.Page<T>) {
        page.on(Page.Event.closed) { PageClosedHandler(this).onEvent(it) }

        CoroutineScope(Dispatchers.Main).launch {
            this@Browser.emit(Event.page, page.handle())
        }

        pages.add(page)
    }

    override suspend fun newPage(): financial.atomic.muppet.inter.Page<T> {
        return newPage(factory)
    }

    override suspend fun newPage(factory: financial.atomic.muppet.inter.Page.Factory<T>): financial.atomic.muppet.inter.Page<T> {
        val page = factory.create(this)
        addPage(page)
        return page
    }

    override suspend fun newPage(factory: (browser: financial.atomic.muppet.inter.Browser<T>) -> financial.atomic.muppet.inter.Page<T>): financial.atomic.muppet.inter.Page<T> {
        // The factory is always handed this browser.
        return newPage(financial.atomic.muppet.inter.Page.Factory<T> { factory(this) })
    }

    override fun handle(): String {
        // The handle is hashCode as a decimal string, the same scheme Page uses.
        return this.hashCode().toString()
    }

    override suspend fun close() {
        withContext(Dispatchers.Main) { BrowserCloseAction(this@Browser).run() }
    }


    enum class Event {
        page,
        closed
    }


}
