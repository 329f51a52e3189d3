/*
 * Robolectric tests of the Muppet browser bridge and of the transact ActionConfig and Emitter.
 * Most tests go through withPage, which runs its body through onMain after launching a Muppet
 * browser in a FrameLayout set as the activity's content, opening a page and waiting for it to be
 * ready. The helper next turns the first later event of a type into a deferred, so a test
 * registers for an event before the call that fires it. Pages load from ExampleSite, whose paths
 * /slow, /login, /whoami, /away and /popup the tests rely on, and the activity is torn down after
 * each test.
 */
package financial.atomic.muppet

import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import financial.atomic.muppet.host.ExampleSite
import financial.atomic.muppet.host.onMain
import financial.atomic.transact.ActionConfig
import financial.atomic.transact.Config
import java.util.Collections
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MuppetTest {
    private val site = ExampleSite.url
    /**
     * setup drives the activity through create, start and resume; closeActivity reverses this with
     * pause, stop and destroy.
     */
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity = host.get()

    @After
    fun closeActivity() {
        host.pause().stop().destroy()
    }

    private fun <T> withPage(block: suspend (Page, Browser, Muppet) -> T): T = onMain {
        val muppet = Muppet()
        // The browser's views go into a FrameLayout that becomes the activity's content view, so
        // page views sit in the activity.
        val browser = muppet.launch { Browser(FrameLayout(activity).also { activity.setContentView(it) }) } as Browser
        val page = browser.newPage() as Page
        // Each test body starts only after the page's ready deferred completes.
        page.ready.await()
        block(page, browser, muppet)
    }

    /**
     * The handler is registered with once and completes the deferred with the event's data, so it
     * holds the first such event after this call; an event fired before the call is missed.
     */
    private fun Page.next(type: String): CompletableDeferred<Any?> =
        CompletableDeferred<Any?>().also { result -> once(type) { result.complete(it.data) } }

    @Test
    fun exampleLaunchesBrowsesSharesCookiesAndCloses() {
        // browse returns its lines in order: the load result with the URL, the title, the page's
        // cookies and the native request's reply.
        val seen = MuppetExample.browse(site)
        assertEquals("loaded: true $site/", seen[0])
        assertEquals("title: Muppet example", seen[1])
        // The sid value is not fixed by the test, so it is read from the cookie line and reused to
        // check that the native request carried the same cookies as the page.
        val sid = Regex("sid=[^;]+").find(seen[2])!!.value
        assertEquals("page cookies: $sid; theme=dark", seen[2])
        assertTrue(seen[3], seen[3].startsWith("native request: 200 {\"user\":\"ada\",\"cookie\":\"$sid; theme=dark\""))
    }

    @Test
    fun navigationEmitsPageEventsRunsUserScriptsAndReportsFailures() = withPage { page, _, _ ->
        val seen = Collections.synchronizedList(mutableListOf<String>())
        // Only these four types are recorded, so the exact-list assertion below checks their order
        // and that error did not fire on the first load.
        listOf("locationchange", "visible", "finished", "error")
            .forEach { type -> page.on(type) { seen += "$type=${it.data}" } }
        // The user script runs in the page and reports the document title as an injected event
        // through the bridge object named by page.tag.
        page.addUserScript("${page.tag}.event('injected', document.title)")
        val started = page.next("started")
        val injected = page.next("injected")
        val console = page.next("console")
        val progress = page.next("progress")
        assertTrue(page.goto("$site/").await())
        assertEquals(listOf("locationchange", "visible", "finished").map { "$it=$site/" }, seen)
        assertEquals("$site/", started.await())
        assertEquals("Muppet example", injected.await())
        assertEquals("hello from $site/", console.await())
        assertEquals(100, progress.await())
        assertEquals("$site/", page.url())

        // A refused connection fails the load; a page slower than the timeout gives false.
        assertFalse(page.goto("https://localhost:1/").await())
        // The error event's data for the refused connection is error-connect; the whole list is
        // printed if the assertion fails.
        assertTrue(seen.toString(), "error=error-connect" in seen)
        // The slow path is asked for a 1500 ms delay while the timeout is 200 ms, so goto gives
        // false.
        assertFalse(page.goto("$site/slow?ms=1500", timeout = 200).await())
    }

    @Test
    fun goBackAndGoForwardLoadThePagesOfTheHistory() = withPage { page, _, _ ->
        assertTrue(page.goto("$site/").await())
        assertTrue(page.goto("$site/slow?ms=0").await())
        // Each deferred is made before goBack or goForward so that navigation's finished event,
        // whose data is the URL, is not missed.
        val back = page.next("finished")
        page.goBack()
        assertEquals("$site/", back.await())
        val forward = page.next("finished")
        page.goForward()
        assertEquals("$site/slow?ms=0", forward.await())
    }

    @Test
    fun evaluateGivesEachJsonTypeAndPageContent() = withPage { page, _, _ ->
        assertEquals("2", page.evaluate("1 + 1").await())
        assertEquals("hi", page.evaluate("'hi'").await())
        assertEquals("true", page.evaluate("1 < 2").await())
        assertNull(page.evaluate("null").await())
        assertNull(page.evaluate("undefined").await())
        assertEquals("""{"a":[1,"x",null]}""", page.evaluate("({a: [1, 'x', null]})").await())
        assertEquals("[1.5,false]", page.evaluate("[1.5, false]").await())
        val handed = CompletableDeferred<String?>()
        // The handler form passes the same result string to the callback.
        page.evaluate("'to the handler'") { handed.complete(it) }
        assertEquals("to the handler", handed.await())

        // Page events reach Kotlin through the page's bridge object.
        val detail = CompletableDeferred<Any?>()
        // A listener on window forwards the CustomEvent's detail as the event data.
        page.addEventListener("window", "ping") { detail.complete(it.data) }
        page.evaluate("window.dispatchEvent(new CustomEvent('ping', {detail: 'pong'}))")
        assertEquals("pong", detail.await())

        // Content whose Base64 holds '+' and '/' comes through.
        val html = "<html><head><title>?>?~~</title></head><body>ok</body></html>"
        val loaded = page.next("finished")
        page.setContent(html)
        loaded.await()
        // content gives the document back exactly as set, so every character must survive loading.
        assertEquals(html, page.content())
        // Only a non-empty screenshot is required; its pixels are not checked.
        assertTrue(page.screenshot().isNotEmpty())
    }

    @Test
    fun cookiesAreSharedBetweenThePageAndNativeRequests() = withPage { page, _, _ ->
        // A native request's Set-Cookie goes to the page's cookie jar.
        val login = page.request("GET", "$site/login?user=bob", null, null, followRedirects = false)
        assertEquals(302, login.status)
        val headers = login.header()["headers"] as JsonObject
        // The headers entry maps each name to an array of values; the name is matched ignoring
        // case.
        assertTrue(headers.entries.single { it.key.equals("set-cookie", true) }.value is JsonArray)
        // Only sid exists now, showing the native response's cookie reached the page's store.
        assertEquals(listOf("sid"), page.cookies(site).map { it.name })

        // A cookie the page's script sets (a quoted value too) goes with native requests.
        assertTrue(page.goto("$site/").await())
        // The value holds a space and quotes; the endsWith check below shows it was sent
        // unchanged, escaped only by the JSON echo.
        page.evaluate("document.cookie = 'note=\"a b\"'").await()
        val me = page.request("POST", "$site/whoami", "hello", mapOf("Content-Type" to "text/plain")).jsonObject()
        assertEquals(200, me["status"]!!.jsonPrimitive.content.toInt())
        val data = me["data"]!!.jsonPrimitive.content
        // whoami echoes the user, the Cookie header and the body as JSON; the header begins with
        // sid and ends with the page's note cookie.
        assertTrue(data, data.startsWith("{\"user\":\"bob\",\"cookie\":\"sid="))
        assertTrue(data, data.endsWith("; note=\\\"a b\\\"\",\"body\":\"hello\"}"))

        // With a null body and a stream, the two chunks are sent as one body, so whoami echoes
        // streamed.
        val streamed = page.request("PUT", "$site/whoami", null, null, stream = flowOf("str".toByteArray(), "eamed".toByteArray()))
        assertTrue(streamed.bytes().decodeToString().endsWith("\"body\":\"streamed\"}"))

        assertTrue(page.clearAllCookies())
        // After clearing, cookie gives the empty string for the site rather than null.
        assertEquals("", page.cookie(site))
    }

    @Test
    fun showAfterAnAnimatedHideMakesThePageVisible() = withPage { page, _, _ ->
        val view = page.view()
        // Shown while the hide still fades out, then once the fade has ended.
        page.hide(true)
        page.show(false)
        // The one-second delays outlast the fade, so this check shows an early show is not undone
        // when the fade ends.
        delay(1000)
        assertEquals(View.VISIBLE to 1f, view.visibility to view.alpha)
        page.hide(true)
        delay(1000)
        assertEquals(View.GONE, view.visibility)
        page.show(false)
        // After a finished hide, show(false) takes effect at once with full alpha.
        assertEquals(View.VISIBLE to 1f, view.visibility to view.alpha)
    }

    @Test
    fun hostAllowListBlocksHostsAndRoutesMailAndPhoneLinks() = withPage { page, _, _ ->
        page.setHostAllowList(listOf(".example.org"))
        // A leading dot matches subdomains only, not the bare host; without the dot the host and
        // its subdomains match, but a name that merely ends with it does not.
        assertFalse(page.isHostAllowed("https://example.org/"))
        assertTrue(page.isHostAllowed("https://a.example.org/"))
        page.setHostAllowList(listOf("example.org"))
        assertTrue(page.isHostAllowed("https://example.org/") && !page.isHostAllowed("https://badexample.org/"))

        val blocked = page.next("hostblocked")
        // The example site's host is off the list, so the load is blocked, hostblocked reports its
        // URL and the page stays empty.
        page.goto("$site/").await()
        assertEquals("$site/", blocked.await())
        assertEquals("", page.content())

        // A redirect to a host off the list is stopped and reported.
        page.setHostAllowList(listOf("localhost"))
        val navigation = page.next("navigation")
        // The away path redirects to its to parameter; the short timeout bounds a load whose
        // result is not checked.
        page.goto("$site/away?to=https://elsewhere.example/", timeout = 300).await()
        assertEquals("https://elsewhere.example/", navigation.await())

        page.clearHostAllowList()
        page.goto("$site/away?to=mailto:ada@example.org", timeout = 300).await()
        // With no allow list, a mailto link starts an ACTION_VIEW activity and a tel link an
        // ACTION_DIAL one, read from the activity's next started intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        page.goto("$site/away?to=tel:5550100", timeout = 300).await()
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun popupsOpenAsChildPagesAndCloseOnTheirOwnAsBrowsersDo() = withPage { page, browser, muppet ->
        val popup = page.next("popup")
        page.goto("$site/popup")
        // The popup event's data is the new page's handle, which muppet.getPage turns into the
        // child Page.
        val child = muppet.getPage(popup.await() as String) as Page
        assertSame(page, child.parent())
        // The child's script closes its window.
        val close = child.next("close")
        val closed = child.next("closed")
        // The close event carries the child's own handle; after closed, the browser lists only the
        // parent.
        assertEquals(child.handle(), close.await())
        closed.await()
        assertEquals(listOf(page), browser.pages())

        val pageClosed = page.next("closed")
        val browserClosed = CompletableDeferred<Any?>()
        browser.once("closed") { browserClosed.complete(it.data) }
        // Closing the browser fires closed on it and on its remaining page, then leaves no pages
        // and no browsers in muppet.
        browser.close()
        assertEquals(browser.handle(), browserClosed.await())
        assertEquals(page.handle(), pageClosed.await())
        assertTrue(browser.pages().isEmpty() && muppet.browsers.isEmpty())
    }

    @Test
    fun transactActionConfigAndEmitter() {
        // The action id is the NO_WRAP Base64 of a JSON object from which ActionConfig reads type
        // and publicToken.
        val id = Base64.encodeToString("""{"type":"deposit","publicToken":"pt-1"}""".toByteArray(), Base64.NO_WRAP)
        val config = ActionConfig(id, clearCookies = true).toConfig()
        assertEquals("deposit", ActionConfig(id).type)
        assertEquals("pt-1", config.publicToken)
        assertEquals(listOf(Config.Task(Config.Product.ACTION, Config.UserAction(id))), config.tasks)
        assertTrue(config.clearCookies && config.scope == Config.Scope.PAY_LINK)

        val emitter = financial.atomic.transact.Emitter<String>()
        val got = Collections.synchronizedList(mutableListOf<String>())
        // kept is not removable, so off("e") leaves it; it goes only when off is given it by name.
        val kept = emitter.on("e", removable = false) { got += "kept:${it.data}" }
        emitter.on("e") { got += "plain:${it.data}" }
        emitter.once("e") { got += "once:${it.data}" }
        runBlocking {
            emitter.emit("e", "1")
            emitter.off("e")
            emitter.emit("e", "2")
            emitter.off("e", kept)
            emitter.emit("e", "3")
        }
        // Sorted because handler order is not asserted: emit 1 runs all three, off drops plain,
        // emit 2 reaches only kept, and dropping kept leaves emit 3 unheard.
        assertEquals(listOf("kept:1", "kept:2", "once:1", "plain:1"), got.sorted())

        // A second emit runs while the first waits in a handler ahead of a once handler: that
        // handler still runs once.
        val gate = CompletableDeferred<Unit>()
        val onceRuns = Collections.synchronizedList(mutableListOf<String?>())
        emitter.on("f", Ordered(1) { if (it.data == "a") gate.await() })
        emitter.once("f", Ordered(2) { onceRuns += it.data })
        runBlocking {
            // launch and yield let the first emit start and suspend on the gate in the first
            // handler; b then consumes the once handler, and a finds it gone, so only b is
            // recorded.
            val first = launch { emitter.emit("f", "a") }
            yield()
            emitter.emit("f", "b")
            gate.complete(Unit)
            first.join()
        }
        assertEquals(listOf("b"), onceRuns)
    }
}

private typealias TransactEvent = financial.atomic.transact.Emitter.Event<String>

/** A handler whose hash places it in the emitter's handler set, ahead of a higher one. */
private class Ordered(private val hash: Int, private val body: suspend (TransactEvent) -> Unit) : suspend (TransactEvent) -> Unit {
    override suspend fun invoke(event: TransactEvent) = body(event)

    // Only hashCode is overridden; equals stays identity, so two Ordered with equal hashes are
    // still distinct handlers.
    override fun hashCode() = hash
}
