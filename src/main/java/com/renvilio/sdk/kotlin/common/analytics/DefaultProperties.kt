package com.renvilio.sdk.kotlin.common.analytics

import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

/**
 * The properties every event carries: the platform, the customer once the SDK is initialized, and
 * the transaction when one is known.
 */
fun defaultProperties(transactionReferenceNumber: String? = null): MutableMap<String, String> {
    val properties = mutableMapOf("Platform" to "Android")
    (ingoApplicationState[IngoBaseConfiguration::class] as? IngoBaseConfiguration)?.let {
        properties["CustomerId"] = it.customerId
    }
    if (!transactionReferenceNumber.isNullOrBlank()) {
        properties["TransactionReferenceNumber"] = transactionReferenceNumber
    }
    return properties
}
