package com.renvilio.sdk.kotlin.common.features.blackbox

/**
 * Hands the SDK the device blackbox, the fraud-prevention fingerprint sent with every request.
 */
interface BlackBoxProvider {
    val blackBox: String
}
