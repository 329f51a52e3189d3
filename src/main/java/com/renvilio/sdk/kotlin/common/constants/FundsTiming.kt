package com.renvilio.sdk.kotlin.common.constants

/**
 * When the money arrives. value travels in navigation arguments (never 0, which a missing argument
 * reads as); apiValue is what the server is sent.
 */
sealed class FundsTiming(val value: Int, val apiValue: String)

object InMinutesFundsTiming : FundsTiming(1, "IN_MINUTES")

object InDaysFundsTiming : FundsTiming(2, "IN_DAYS")
