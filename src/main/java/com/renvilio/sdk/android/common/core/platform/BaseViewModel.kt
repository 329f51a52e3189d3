package com.renvilio.sdk.android.common.core.platform

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvilio.sdk.kotlin.common.core.exception.Failure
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
}
