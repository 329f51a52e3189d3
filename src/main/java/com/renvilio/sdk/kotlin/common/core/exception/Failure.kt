package com.renvilio.sdk.kotlin.common.core.exception

/**
 * What a call hands back instead of a value. The screens show errorTitle and errorString.
 */
sealed class Failure {
    open val errorTitle: String? = null
    open val errorString: String? = null

    /**
     * A failure of one feature; throwable is its cause when there is one.
     */
    abstract class FeatureFailure(val throwable: Throwable? = null) : Failure() {
        override val errorString: String?
            get() = throwable?.message
    }
}
