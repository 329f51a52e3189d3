/*
 * Lets a byte-array flow be collected straight into a Ktor write channel, chunk by chunk.
 */
package financial.atomic.muppet.body

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeFully
import kotlinx.coroutines.flow.FlowCollector

/**
 * Writes each collected chunk to [channel].
 */
class ChannelCollector(private val channel: ByteWriteChannel) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) {
        // Suspends until every byte is written.
        channel.writeFully(value)
    }
}
