package com.renvilio.sdk.android.common.core.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.renvilio.sdk.kotlin.common.core.exception.Failure

/**
 * A typed lifecycle observer that is activated when data changes
 *
 * @param liveData a liveData stream of type T
 * @param body unique block of code to update UI owned data
 */
@Suppress("WeakerAccess")
public fun <T, L : LiveData<T>> LifecycleOwner.observe(liveData: L, body: (T) -> Unit) {
    // The observer is bound to this owner's lifecycle. It gets updates only while the owner is
    // started and is removed on destroy.
    liveData.observe(this, Observer(body))
}

/**
 * A stateful observer that stores and is notified when an error was cached
 *
 * @param liveData a liveData stream of type Failure
 * @param body - unique block of code to update UI owned data
 */
@Suppress("WeakerAccess")
public fun <L : LiveData<Failure>> LifecycleOwner.failure(liveData: L, body: (Failure) -> Unit) {
    // Same lifecycle binding as observe(), restricted to Failure streams.
    liveData.observe(this, Observer(body))
}
