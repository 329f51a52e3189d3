package com.renvilio.sdk.kotlin.common

import com.renvilio.sdk.kotlin.common.model.result.BaseIngoSdkResult
import kotlinx.serialization.json.Json

/**
 * A utility class that provides the ability to serialize [BaseIngoSdkResult] objects
 */
internal object IngoSdkResultSerializer {
    /**
     * ignoreUnknownKeys only affects decoding and does nothing for encodeToString.
     */
    private val json = Json { ignoreUnknownKeys = true; }

    /**
     * Convert a [BaseIngoSdkResult] into a serialized Ingo Json string
     */
    fun serialize(input: BaseIngoSdkResult): String {
        return json.encodeToString(input)
    }
}
