/*
 * Builds and sends one HTTP request with a Ktor client, then wraps the reply as a Response whose
 * body is a flow. The caller's headers are copied except Accept-Encoding and Content-Type;
 * Content-Type is parsed once and attached to a text body instead. A streamed body takes
 * precedence over the string data. The reply body is pumped into a channelFlow only when that flow
 * is collected.
 */
package financial.atomic.muppet.http

import financial.atomic.muppet.body.BodyPump
import financial.atomic.muppet.body.RequestBodyContent
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Sends a request with [client] (whose plugins decide redirects and cookies). The body is
 * [stream] when given, else [data]; Content-Type goes with the body, and Accept-Encoding is left
 * to the engine.
 */
suspend fun request(
    client: HttpClient,
    method: String,
    url: String,
    data: String?,
    headers: Map<String, String>?,
    followRedirects: Boolean,
    stream: Flow<ByteArray>?
): Response {
    // Bundles every argument into one record, because RequestBodyContent is handed the whole
    // record rather than the stream alone.
    val request = Request(method, url, data, headers, followRedirects, stream)
    // Header names match case-insensitively and the first match wins; a malformed value makes
    // ContentType.parse fail before anything is sent.
    val contentType = headers?.entries?.firstOrNull { it.key.equals(HttpHeaders.ContentType, true) }
        ?.let { ContentType.parse(it.value) }
    val response = client.request {
        // An empty method becomes GET and the name is upper-cased, so "post" is sent as POST.
        this.method = HttpMethod.parse(method.ifEmpty { "GET" }.uppercase())
        url(url)
        headers?.forEach { (name, value) ->
            if (!name.equals(HttpHeaders.AcceptEncoding, true) && !name.equals(HttpHeaders.ContentType, true)) {
                header(name, value)
            }
        }
        when {
            stream != null -> setBody(RequestBodyContent(request))
            // Without a Content-Type header the text goes as text/plain; with neither stream nor
            // data no body is set.
            data != null -> setBody(TextContent(data, contentType ?: ContentType.Text.Plain))
        }
    }
    return Response(
        status = response.status.value,
        headers = response.headers.entries().associate { it.key to it.value },
        body = channelFlow { BodyPump(response).pump(this) }
    )
}
