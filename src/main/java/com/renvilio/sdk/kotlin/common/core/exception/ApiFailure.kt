package com.renvilio.sdk.kotlin.common.core.exception

import com.renvilio.sdk.kotlin.common.model.ApiErrorThrowable

/**
 * The server answered with an error body; apiErrorThrowable.errorResponse is its decoded type.
 */
class ApiFailure(val apiErrorThrowable: ApiErrorThrowable) : Failure.FeatureFailure(apiErrorThrowable) {
    override val errorTitle: String
        get() = apiErrorThrowable.errorResponse.title

    override val errorString: String
        get() = apiErrorThrowable.errorResponse.detail
}
