/*
 * Serializable record of one check transaction, with predicates that compare the server's status
 * string against five constants.
 */
package com.renvilio.sdk.kotlin.common.features.history.model

import kotlinx.serialization.Serializable

/**
 * One transaction of the customer's history; status is one of the constants below.
 */
@Serializable
data class TransactionDetails(
    val transactionReferenceNumber: String,
    val status: String,
    val createdOn: String,
    val checkAmountInCents: Long,
    val fundingDestinations: List<FundingDestination>
) {
    /**
     * Each predicate is an exact, case-sensitive match, so a status outside the five constants
     * makes all of them false.
     */
    fun isCompleted() = status == COMPLETED
    fun isLoadFailed() = status == LOAD_FAILED
    fun isDeclined() = status == DECLINED
    fun isCreditPending() = status == CREDIT_PENDING
    fun isVoidRequired() = status == VOID_REQUIRED

    companion object {
        const val COMPLETED = "COMPLETED"
        const val LOAD_FAILED = "LOAD_FAILED"
        const val DECLINED = "DECLINED"
        const val CREDIT_PENDING = "CREDIT_PENDING"
        const val VOID_REQUIRED = "VOID_REQUIRED"
    }
}
