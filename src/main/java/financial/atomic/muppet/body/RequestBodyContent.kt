package financial.atomic.muppet.body

import financial.atomic.muppet.http.Request
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteWriteChannel

/**
 * Adapts a Muppet [Request] body to Ktor's [OutgoingContent.WriteChannelContent].
 *
 * Collects the [Request.stream] into the Ktor write channel, then flushes and closes the channel.
 */
class RequestBodyContent(
    val request: Request,
) : OutgoingContent.WriteChannelContent() {

    /**
     * If the stream throws, collection stops and the channel is neither flushed nor closed.
     */
    override suspend fun writeTo(channel: ByteWriteChannel) {
        request.stream?.collect(ChannelCollector(channel))
        // Flushing sends any buffered bytes, and closing marks the end of the body for the reader.
        channel.flushAndClose()
    }
}
