/*
 * Serializable holder for one optional string that defaults to null when missing.
 */
package com.renvilio.sdk.kotlin.common.features.customer.model

import kotlinx.serialization.Serializable

@Serializable
data class AccountSpecificProperties(val placeHolder: String? = null)
