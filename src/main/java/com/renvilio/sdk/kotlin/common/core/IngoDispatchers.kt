/*
 * The two coroutine dispatchers the SDK's code runs on.
 */
package com.renvilio.sdk.kotlin.common.core

import kotlinx.coroutines.CoroutineDispatcher

interface IngoDispatchers {
    val mainDispatcher: CoroutineDispatcher
    val ioDispatcher: CoroutineDispatcher
}
