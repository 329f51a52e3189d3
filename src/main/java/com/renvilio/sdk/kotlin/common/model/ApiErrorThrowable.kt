/*
 * Wraps an API ErrorResponse in a Throwable whose message is the response's detail.
 */
package com.renvilio.sdk.kotlin.common.model

import com.renvilio.sdk.kotlin.common.core.http.response.ErrorResponse

class ApiErrorThrowable(val errorResponse: ErrorResponse) : Throwable(errorResponse.detail)
