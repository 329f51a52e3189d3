/*
 * Serializable general result with the same fields as CustomerEnrollmentNotCompleteResult, told
 * apart from it in serialized form by its own SerialName.
 */
package com.renvilio.sdk.kotlin.common.model.result

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("IngoSdkResult")
class IngoSdkResult(
    override val exitCode: String,
    override val exitOnUTC: Long,
    override val customerIdentifier: String,
    override val transactionReferenceNumber: String?,
    override val title: String,
    override val detail: String,
    override val lastModule: String
) : BaseIngoSdkResult() {

    /**
     * Shared exit-code strings that an exitCode value can be compared with.
     */
    companion object {
        const val CUSTOMER_EXIT = "CUSTOMER_EXIT_SDK"
        const val UNKNOWN_ERROR = "CUSTOMER_EXIT_UNKNOWN_ERROR"
    }
}
