/*
 * Serializable range of allowed check amounts in cents, minimum and maximum.
 */
package com.renvilio.sdk.kotlin.common.features.configuration.model

import kotlinx.serialization.Serializable

@Serializable
data class CheckAmountLimits(
    val minimumAmountInCents: Long,
    val maximumAmountInCents: Long,
)
