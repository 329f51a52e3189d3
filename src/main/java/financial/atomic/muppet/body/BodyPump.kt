package financial.atomic.muppet.body

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.ProducerScope

/**
 * Streams the body of the [HttpResponse] into a producer.
 *
 * Reads available bytes into an 8 KiB buffer and sends a copy of each non-empty chunk, until the body
 * is exhausted or the scope is no longer active; the producer channel is then closed.
 */
class BodyPump(val response: HttpResponse) {
    suspend fun pump(scope: ProducerScope<ByteArray>) {
        val buffer = ByteArray(8192)
        val channel = response.bodyAsChannel()

        // The loop stops when the body has been fully read or the producer is cancelled.
        while (!channel.isClosedForRead && scope.isActive) {
            val bytesRead = channel.readAvailable(buffer)
            // Each chunk is copied because the next read reuses the buffer. A zero-byte read sends
            // nothing.
            if (bytesRead > 0) scope.send(buffer.copyOf(bytesRead))
        }
        scope.close()
    }
}
