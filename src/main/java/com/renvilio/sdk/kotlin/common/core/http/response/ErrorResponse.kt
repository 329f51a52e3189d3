/*
 * Defines the common shape of serializable error bodies and turns one into an SDK result. Each
 * subclass supplies the abstract fields. mapToSdkResult copies errorCode, title and detail into an
 * IngoSdkResult and adds the caller's module, time and reference number. It also adds the customer
 * id read from ingoApplicationState, so the configuration must be stored there before mapping.
 */
package com.renvilio.sdk.kotlin.common.core.http.response

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.model.result.BaseIngoSdkResult
import com.renvilio.sdk.kotlin.common.model.result.IngoSdkResult
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import kotlinx.serialization.Serializable

@Serializable
sealed class ErrorResponse {
    abstract val errorCode: String
    abstract val title: String
    abstract val status: Int
    abstract val detail: String
    abstract val traceId: String?
    abstract val type: String

    /**
     * Only errorCode, title and detail are copied; status, traceId and type are dropped.
     * Subclasses may override this to return a different result.
     */
    open fun mapToSdkResult(lastModule: String, systemTime: Long, transactionReferenceNumber: String?): BaseIngoSdkResult {
        return IngoSdkResult(
            exitCode = errorCode,
            exitOnUTC = systemTime,
            customerIdentifier = customerId,
            transactionReferenceNumber = transactionReferenceNumber,
            title = title,
            detail = detail,
            lastModule = lastModule
        )
    }

    /**
     * Looked up again on every access, with no caching. The cast throws if the stored value is
     * null or is not an IngoBaseConfiguration.
     */
    protected val customerId: String
        get() = (ingoApplicationState[IngoBaseConfiguration::class] as IngoBaseConfiguration).customerId

    /**
     * Known errorCode values, kept as compile-time strings for comparison with errorCode.
     */
    companion object {
        const val INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR"
        const val INVALID_PROMO_CODE = "INVALID_PROMO_CODE"
        const val UNAUTHORIZED = "UNAUTHORIZED"
        /**
         * The constant name drops the CUSTOMER_ prefix that the value carries, so compare against
         * the value, not the name.
         */
        const val ENROLLMENT_NOT_COMPLETE = "CUSTOMER_ENROLLMENT_NOT_COMPLETE"
        const val MANUAL_VERIFICATION_REQUIRED = "CUSTOMER_MANUAL_VERIFICATION_REQUIRED"
        const val MANUAL_VERIFICATION_IN_PROGRESS = "CUSTOMER_MANUAL_VERIFICATION_IN_PROGRESS"
        const val INPUT_VALIDATION_ERROR = "INPUT_VALIDATION_ERROR"
        const val LEGAL_DOCUMENTS_PENDING_ACCEPTANCE = "LEGAL_DOCUMENTS_PENDING_ACCEPTANCE"
        const val TRANSACTION_IN_PROGRESS = "TRANSACTION_IN_PROGRESS"
        const val DEVICE_VERIFICATION_FAILURE = "DEVICE_VERIFICATION_FAILURE"
        const val TRANSACTION_CHECK_DECLINED = "TRANSACTION_CHECK_DECLINED"
        const val TRANSACTION_IN_REVIEW = "TRANSACTION_IN_REVIEW"
        const val TRANSACTION_VOIDED_CHECK_REQUIRED = "TRANSACTION_VOIDED_CHECK_REQUIRED"
        const val TRANSACTION_VOIDED_CHECK_SOFT_DECLINED = "TRANSACTION_VOIDED_CHECK_SOFT_DECLINED"
        const val TRANSACTION_VOIDED_CHECK_IN_REVIEW = "TRANSACTION_VOIDED_CHECK_IN_REVIEW"
        const val LOAD_AMOUNT_LESS_THAN_MINIMUM = "LOAD_AMOUNT_LESS_THAN_MINIMUM"
        const val SESSION_TIMEOUT = "SESSION_TIMEOUT"
        const val AMBIGUOUS_API_VERSION = "AMBIGUOUS_API_VERSION"
        const val UNSUPPORTED_API_VERSION = "UNSUPPORTED_API_VERSION"
        const val IMAGE_VALIDATION_FAILURE = "IMAGE_VALIDATION_FAILURE"
        const val IMAGE_PERSISTENCE_FAILURE = "IMAGE_PERSISTENCE_FAILURE"
        const val TRANSACTION_LOAD_FAILURE = "TRANSACTION_LOAD_FAILURE"
        const val CUSTOMER_EXIT_SDK = "CUSTOMER_EXIT_SDK"
        const val IDENTITY_VERIFICATION_FAILURE = "CUSTOMER_IDENTITY_VERIFICATION_FAILURE"
    }
}
