/*
 * Declares the suspending configuration lookup, which returns either a Failure on the left or a
 * ConfigurationResponse on the right.
 */
package com.renvilio.sdk.kotlin.common.features.configuration

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.configuration.model.ConfigurationResponse

internal interface ConfigurationRepository {
    suspend fun getConfiguration(): Either<Failure, ConfigurationResponse>
}
