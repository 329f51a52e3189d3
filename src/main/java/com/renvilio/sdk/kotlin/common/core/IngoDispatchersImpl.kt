/*
 * Binds the main dispatcher to Dispatchers.Main and the I/O dispatcher to Dispatchers.IO.
 */
package com.renvilio.sdk.kotlin.common.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class IngoDispatchersImpl : IngoDispatchers {
    override val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    override val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
}
