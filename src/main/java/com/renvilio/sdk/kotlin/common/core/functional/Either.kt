package com.renvilio.sdk.kotlin.common.core.functional

/**
 * The result of an SDK call: Left holds the failure, Right the value.
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val value: L) : Either<L, Nothing>()

    data class Right<out R>(val value: R) : Either<Nothing, R>()

    fun <T> fold(fnL: (L) -> T, fnR: (R) -> T): T =
        when (this) {
            is Left -> fnL(value)
            is Right -> fnR(value)
        }

    fun foldNothing(fnL: (L) -> Unit, fnR: (R) -> Unit) {
        fold(fnL, fnR)
    }
}
