package com.renvilio.sdk.android.common.core.platform

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs use cases in the given scope (the view model's own by default) and posts their failures.
 */
open class BaseViewModel(private val coroutineScopeProvider: CoroutineScope? = null) : ViewModel() {

    private val mutableFailure = MutableLiveData<Failure?>()
    val failure: LiveData<Failure?> = mutableFailure

    protected fun runSingleUseCase(block: suspend CoroutineScope.() -> Unit) {
        (coroutineScopeProvider ?: viewModelScope).launch(block = block)
    }

    protected fun onUseCaseFailure(failure: Failure) {
        mutableFailure.postValue(failure)
    }

    protected fun onUseCaseSuccess(body: () -> Unit) {
        body()
    }

    /**
     * The value of a repository call, or null once its failure (or what it threw) is posted.
     */
    protected suspend fun <T> valueOrFailure(call: suspend () -> Either<Failure, T>): T? {
        val result = try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Either.Left(object : Failure.FeatureFailure(t) {})
        }
        return result.fold({ onUseCaseFailure(it); null }, { it })
    }
}
