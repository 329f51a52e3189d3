package financial.atomic.muppet.body

import financial.atomic.muppet.callbacks.Defaults
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.clone

/**
 * Forces HTTPS on every outbound request whose protocol is HTTP.
 *
 * Requests to hosts in [ForceHttpsConfig.hosts] are left untouched; all other
 * `http://` URLs are rewritten to `https://` before the request is sent.
 */
internal object ForceHttpsPlugin {

    val plugin: ClientPlugin<ForceHttpsConfig> = createClientPlugin(
        name = "ForceHttps",
        createConfiguration = ForceHttpsConfigFactory,
        body = ::configurePlugin,
    )

    /**
     * Builds the message from a clone so the log text never touches the live request builder.
     */
    private fun describeReroute(builder: URLBuilder) = "Rerouting to HTTPS: ${builder.clone().build()}"

    private fun configurePlugin(builder: ClientPluginBuilder<ForceHttpsConfig>) {
        // Read once at install; the set is captured by the handler below.
        val hosts = builder.pluginConfig.hosts
        builder.onRequest { request, _ ->
            with(request.url) {
                // Only plain HTTP is rewritten. Hosts must match the set exactly.
                if (protocol == URLProtocol.HTTP && host !in hosts) {
                    // Logged before the switch, so the message still shows the original protocol.
                    Defaults.log { describeReroute(this) }
                    protocol = URLProtocol.HTTPS
                }
            }
        }
    }
}
