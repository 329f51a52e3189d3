// Example: the muppet browser in a Robolectric-hosted activity, against a site served on 127.0.0.1.
// Run: mvn -B -q test -Dtest=MuppetExample
package financial.atomic.muppet

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import financial.atomic.muppet.host.ExampleSite
import financial.atomic.muppet.host.onMain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MuppetExample {
    @Test
    fun run() {
        browse(ExampleSite.url).forEach(::println)
    }

    companion object {
        /** Opens [site] in a new browser, works with it, closes it, and tells what it saw. */
        fun browse(site: String): List<String> {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            val activity = host.get()
            return onMain {
                val muppet = Muppet()
                val browser = muppet.launch { Browser(FrameLayout(activity).also { activity.setContentView(it) }) } as Browser
                val page = browser.newPage() as Page
                // Ready once set up (scripts on, the page's bridge object added).
                page.ready.await()
                val seen = mutableListOf<String>()
                // The site starts a session: its Set-Cookie goes to the WebView's cookie jar.
                seen += "loaded: ${page.goto("$site/login?user=ada").await()} ${page.url()}"
                seen += "title: ${page.evaluate("document.title").await()}"
                page.setCookie(site, "theme=dark")
                seen += "page cookies: ${page.evaluate("document.cookie").await()}"
                // A native request carries the page's cookies.
                val response = page.request("GET", "$site/whoami", headers = null)
                seen += "native request: ${response.status} ${response.bytes().decodeToString()}"
                browser.close()
                seen
            }.also { host.pause().stop().destroy() }
        }
    }
}
