/*
 * Serializable error payload that overrides ErrorResponse's members; as a plain class, its
 * equality is by identity, and traceId may be left out when decoding.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

@Serializable
class TransactionDeclinedErrorResponse(
    override val errorCode: String,
    override val title: String,
    override val status: Int,
    override val detail: String,
    override val traceId: String? = null,
    override val type: String
) : ErrorResponse()
