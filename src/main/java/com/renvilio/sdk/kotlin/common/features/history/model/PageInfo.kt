/*
 * Holds pagination metadata (total count, page number, page size) for kotlinx.serialization.
 */
package com.renvilio.sdk.kotlin.common.features.history.model

import kotlinx.serialization.Serializable

@Serializable
data class PageInfo(

    val totalCount: Int,

    val pageNumber: Int,

    val pageSize: Int
)
