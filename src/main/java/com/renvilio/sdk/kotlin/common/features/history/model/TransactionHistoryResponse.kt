/*
 * Serializable response that pairs paging info with the list of transaction details.
 */
package com.renvilio.sdk.kotlin.common.features.history.model

import kotlinx.serialization.Serializable

@Serializable
data class TransactionHistoryResponse(
    val pageInfo: PageInfo,
    val transactions: List<TransactionDetails>,
)
