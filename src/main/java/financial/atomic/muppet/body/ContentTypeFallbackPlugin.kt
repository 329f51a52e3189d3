package financial.atomic.muppet.body

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.contentType
import io.ktor.utils.io.readRemaining
import kotlinx.io.readByteArray

/**
 * Fallback for unparseable Content-Type headers.
 *
 * This plugin intercepts the response body when (and only when) the
 * Content-Type header is unparseable, and the caller asked for a `String`.
 * It reads the raw bytes and decodes them directly.
 *
 * Other `typeInfo.type` values are left untouched and go on to the
 * remaining response body transformers.
 */
internal object ContentTypeFallbackPlugin {

    /**
     * Only a parse failure lets this plugin supply the body; otherwise Ktor's normal body
     * transformers handle it.
     */
    val plugin: ClientPlugin<ContentTypeFallbackConfig> = createClientPlugin(
        name = "ContentTypeFallback",
        createConfiguration = ContentTypeFallbackConfigFactory,
        body = ::configurePlugin,
    )

    private fun configurePlugin(builder: ClientPluginBuilder<ContentTypeFallbackConfig>) {
        builder.transformResponseBody { response, content, requestedType ->
            try {
                // Called only to test whether the header parses; returning null passes the body on
                // to later transformers.
                response.contentType()
                null
            } catch (_: BadContentTypeFormatException) {
                // Only the String branch is handled here - other types are
                // left to the remaining transformers.
                if (requestedType.type != String::class) {
                    null
                } else {
                    // Reads the whole remaining channel and decodes it as UTF-8.
                    content.readRemaining().readByteArray().decodeToString()
                }
            }
        }
    }
}
