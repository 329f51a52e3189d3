package financial.atomic.muppet

import android.webkit.WebView

/**
 * The WebView muppet: each browser that [launch] creates is kept until it emits closed.
 */
class Muppet : financial.atomic.muppet.impl.Muppet<WebView>() {
    override fun launch(factory: financial.atomic.muppet.inter.Browser.Factory<WebView>): financial.atomic.muppet.inter.Browser<WebView> =
        factory.create(this).also { addBrowser(it) }
}

/**
 * Adopts [sourcePage] into a browser that [factory] creates for [muppet].
 */
fun <T> inject(
    muppet: financial.atomic.muppet.impl.Muppet<T>,
    sourcePage: financial.atomic.muppet.inter.Page<T>,
    factory: financial.atomic.muppet.inter.Browser.Factory<T>
) {
    val browser = muppet.launch(factory) as financial.atomic.muppet.impl.Browser<T>
    browser.addPage(sourcePage)
}
