/* Host-side stand-in: a small web site for the muppet browser, served over HTTPS on 127.0.0.1 (https://localhost:port) with the build's stand-in certificate. */
package financial.atomic.muppet.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.JsonPrimitive

/**
 * Pages: `/` (logs its address), `/login?user=U` (starts a session: sets the sid cookie, then
 * redirects to `/`), `/whoami` (JSON: the session's user and the Cookie header received, echoing
 * any body), `/away?to=URL` (redirects there), `/popup` (opens `/child`, which closes itself) and
 * `/slow?ms=N` (answers after N ms).
 */
object ExampleSite {
    private val sessions = ConcurrentHashMap<String, String>()

    val url: String by lazy { start() }

    private fun start(): String {
        val password = System.getProperty("standin.keystore.password", "stand-in").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("standin.keystore")).use { keys.load(it, password) }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) })
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.executor = Executors.newCachedThreadPool { Thread(it, "example-site").apply { isDaemon = true } }
        server.start()
        return "https://localhost:${server.address.port}"
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val cookies = exchange.requestHeaders.getFirst("Cookie").orEmpty()
        val sid = Regex("(?:^|;\\s*)sid=([^;]*)").find(cookies)?.groupValues?.get(1)
        when (exchange.requestURI.path) {
            "/" -> page(exchange, "Muppet example", "console.log('hello from ' + location.href)")
            "/login" -> {
                val id = UUID.randomUUID().toString()
                sessions[id] = query["user"].orEmpty()
                exchange.responseHeaders.add("Set-Cookie", "sid=$id; Path=/")
                redirect(exchange, "/")
            }
            "/whoami" -> {
                val body = exchange.requestBody.readBytes().decodeToString()
                val user = sid?.let { sessions[it] }?.let { JsonPrimitive(it).toString() } ?: "null"
                send(exchange, 200, "application/json",
                    """{"user":$user,"cookie":${JsonPrimitive(cookies)},"body":${JsonPrimitive(body)}}""")
            }
            "/away" -> redirect(exchange, query["to"].orEmpty())
            "/popup" -> page(exchange, "Opener", "window.open('/child')")
            "/child" -> page(exchange, "Child", "window.close()")
            "/slow" -> {
                Thread.sleep(query["ms"]?.toLong() ?: 0)
                page(exchange, "Slow", "")
            }
            else -> send(exchange, 404, "text/plain", "not found")
        }
    }

    private fun page(exchange: HttpExchange, title: String, script: String) = send(exchange, 200, "text/html",
        "<html><head><title>$title</title></head><body><h1>$title</h1><script>$script</script></body></html>")

    private fun redirect(exchange: HttpExchange, location: String) {
        exchange.responseHeaders.add("Location", location)
        exchange.sendResponseHeaders(302, -1)
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
