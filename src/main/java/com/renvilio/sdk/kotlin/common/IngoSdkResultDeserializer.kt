package com.renvilio.sdk.kotlin.common

import com.renvilio.sdk.kotlin.common.model.result.IngoSdkResult
import kotlinx.serialization.json.Json

/**
 * A utility class that provides the ability to deserialize Ingo Sdk Json result strings into valid [IngoSdkResult] objects
 */
internal object IngoSdkResultDeserializer {
    /**
     * Extra fields in the input are skipped. Malformed JSON or missing required fields still throw
     * a SerializationException.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Convert a serialized Ingo Sdk Json result string into an [IngoSdkResult] object
     */
    fun deserialize(input: String): IngoSdkResult {
        return json.decodeFromString(input)
    }
}
