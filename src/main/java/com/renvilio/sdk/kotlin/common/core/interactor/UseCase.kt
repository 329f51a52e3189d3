package com.renvilio.sdk.kotlin.common.core.interactor

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import kotlinx.coroutines.CancellationException

/**
 * One step of a flow: run() does the work, invoke() hands its result to onResult. Anything that
 * run() throws (no network, a body that is not JSON) arrives as a Left FeatureFailure.
 */
abstract class UseCase<out Type : Any, in Params> {
    abstract suspend fun run(params: Params): Either<Failure, Type>

    suspend operator fun invoke(params: Params, onResult: (Either<Failure, Type>) -> Unit = {}) {
        val result = try {
            run(params)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Either.Left(object : Failure.FeatureFailure(t) {})
        }
        onResult(result)
    }
}
