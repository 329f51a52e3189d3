package com.renvilio.sdk.android.common.core.extension

/**
 * Extension to return an empty string
 */
public fun String.Companion.empty(): String = ""
