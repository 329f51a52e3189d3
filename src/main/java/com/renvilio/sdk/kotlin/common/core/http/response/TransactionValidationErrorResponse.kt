/*
 * Sealed, serializable error type whose subclasses must all carry the transaction in progress.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import kotlinx.serialization.Serializable

@Serializable
sealed class TransactionValidationErrorResponse : ErrorResponse() {
    abstract val transaction: TransactionInProgressInformation
}
