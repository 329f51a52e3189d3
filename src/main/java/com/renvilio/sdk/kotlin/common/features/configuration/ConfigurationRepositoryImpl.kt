/*
 * Implements the repository by passing the call straight to a ConfigurationApi taken from the
 * shared application state.
 */
package com.renvilio.sdk.kotlin.common.features.configuration

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.features.configuration.model.ConfigurationResponse
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

internal class ConfigurationRepositoryImpl : ConfigurationRepository {

    /**
     * This is resolved lazily on first call, so ConfigurationApi must be registered in
     * ingoApplicationState by then; otherwise the cast throws.
     */
    private val configurationApi: ConfigurationApi by lazy { ingoApplicationState[ConfigurationApi::class] as ConfigurationApi }

    override suspend fun getConfiguration(): Either<Failure, ConfigurationResponse> {
        return configurationApi.getConfiguration()
    }
}
