/*
 * Holds one outgoing HTTP call, with an optional byte stream that defaults to null.
 */
package financial.atomic.muppet.http

import kotlinx.coroutines.flow.Flow

data class Request(
    val method: String,
    val url: String,
    val data: String?,
    val headers: Map<String, String>?,
    val followRedirects: Boolean,
    val stream: Flow<ByteArray>? = null,
)
