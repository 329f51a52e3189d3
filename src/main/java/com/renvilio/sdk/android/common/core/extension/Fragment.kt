package com.renvilio.sdk.android.common.core.extension

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvilio.sdk.android.common.core.platform.SdkComposeFragment

/**
 * A helper function to complete a FragmentManager transaction
 *
 * @param func is the transaction block of code
 * @return the commit id
 */
public fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction): Int {
    // func must return the transaction it was given, for example { replace(id, fragment) }.
    // commit() schedules the transaction and returns its id.
    return with(beginTransaction()) {
        func().commit()
    }
}

/**
 * A helper function to initialize a view model for a Fragment
 *
 * @param factory a view model factory
 * @param body   unique block of code for the returned view model
 * @return  an initialized view model of Type T
 */
public inline fun <reified T : ViewModel> Fragment.viewModel(factory: ViewModelProvider.Factory, body: T.() -> Unit): T {
    // The fragment's ViewModelStore keeps the instance, so a recreated fragment or a second call
    // gets the same one, and it is cleared with the fragment.
    val vm = ViewModelProvider(this, factory)[T::class.java]
    vm.body()
    return vm
}

/**
 * Extension to completes the [SdkComposeFragment]
 */
public fun SdkComposeFragment.close(): Unit = parentFragmentManager.popBackStack()

/**
 * @return app context for a [SdkComposeFragment]
 */
public val SdkComposeFragment.appContext: Context
    get() = activity?.applicationContext!!
