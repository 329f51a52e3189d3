/*
 * Wraps an HTTP response whose status, multi-valued headers and chunked byte body are turned into
 * JSON. jsonObject gathers the whole body through bytes, decodes it as text and places it under
 * "data" beside the "status" and "headers" entries built by header.
 */
package financial.atomic.muppet.http

import financial.atomic.muppet.body.SingleValueHeaderNames
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

data class Response(
    val status: Int,
    val headers: Map<String, List<String>>,
    val body: Flow<ByteArray>,
) {

    suspend fun jsonObject(): JsonObject {
        // decodeToString reads the bytes as UTF-8 and puts replacement characters in place of
        // malformed sequences instead of throwing.
        val map = header() + mapOf("data" to JsonPrimitive(bytes().decodeToString()))
        return JsonObject(map)
    }

    suspend fun bytes(): ByteArray {
        val chunks = body.toList()
        // Summing the chunk sizes first lets the array be allocated once; for example, chunks of 3
        // and 5 bytes give 8, copied at offsets 0 and 3.
        val result = ByteArray(chunks.sumOf { it.size })
        var offset = 0
        for (chunk in chunks) {
            chunk.copyInto(result, offset)
            offset += chunk.size
        }
        return result
    }

    fun header(): JsonObject {
        val headerMap = mutableMapOf<String, JsonElement>()
        for ((key, values) in headers) {
            // Names are compared in lowercase, but the JSON key keeps the header's original case.
            val name = key.lowercase()
            // Headers with an empty value list are left out.
            if (values.isNotEmpty()) {
                val delimiter = if ("cookie" == name) ";" else ","
                // Each Set-Cookie value stays a separate array element rather than being joined.
                if ("set-cookie" == name) {
                    headerMap[key] = JsonArray(values.map { member ->
                        JsonPrimitive(member)
                    })
                } else if (SingleValueHeaderNames.names().contains(name)) {
                    // For a name in the single-value list, only the last value is kept.
                    headerMap[key] = JsonPrimitive(values.last())
                } else {
                    // For example, Accept ["a", "b"] becomes "a,b", while Cookie values are joined
                    // with ";".
                    headerMap[key] = JsonPrimitive(values.joinToString(delimiter))
                }
            }
        }
        val headerElement = JsonObject(headerMap)
        val root = mapOf(
            "status" to JsonPrimitive(status),
            "headers" to headerElement
        )
        return JsonObject(root)
    }
}
