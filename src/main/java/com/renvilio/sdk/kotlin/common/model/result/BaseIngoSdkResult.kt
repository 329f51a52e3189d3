package com.renvilio.sdk.kotlin.common.model.result

import kotlinx.serialization.Serializable

/**
 * What the SDK hands back to the host app when it exits, as JSON under "ingo_sdk_result".
 */
@Serializable
sealed class BaseIngoSdkResult {
    abstract val exitCode: String
    abstract val exitOnUTC: Long
    abstract val customerIdentifier: String
    abstract val transactionReferenceNumber: String?
    abstract val title: String
    abstract val detail: String
    abstract val lastModule: String
}
