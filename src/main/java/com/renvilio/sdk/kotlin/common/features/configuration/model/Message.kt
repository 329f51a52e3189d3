package com.renvilio.sdk.kotlin.common.features.configuration.model

/**
 * A title and a text that a screen shows.
 */
abstract class Message {
    abstract val title: String
    abstract val description: String
}
