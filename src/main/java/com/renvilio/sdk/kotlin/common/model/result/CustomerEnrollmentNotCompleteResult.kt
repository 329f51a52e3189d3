/*
 * Serializable result carrying the exit code, UTC exit time, customer identifier, optional
 * transaction reference, title, detail and last module for an enrollment that did not complete.
 */
package com.renvilio.sdk.kotlin.common.model.result

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the name kotlinx.serialization records for this class, independent of its
 * package.
 */
@Serializable
@SerialName("CustomerEnrollmentNotCompleteResult")
class CustomerEnrollmentNotCompleteResult(
    override val exitCode: String,
    override val exitOnUTC: Long,
    override val customerIdentifier: String,
    override val transactionReferenceNumber: String?,
    override val title: String,
    override val detail: String,
    override val lastModule: String
) : BaseIngoSdkResult()
