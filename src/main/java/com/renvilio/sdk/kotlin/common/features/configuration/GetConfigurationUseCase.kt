/*
 * Fetches the configuration from ConfigurationRepository and, only on success, stores the
 * ConfigurationResponse in the IngoUxState session map under its class. The repository's result is
 * returned either way.
 */
package com.renvilio.sdk.kotlin.common.features.configuration

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either
import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.common.features.configuration.model.ConfigurationResponse
import com.renvilio.sdk.kotlin.ux.IngoUxState

/**
 * Loads the configuration and keeps it in IngoUxState, where the screens read it.
 */
internal class GetConfigurationUseCase : UseCase<ConfigurationResponse, Unit>() {
    private val configurationRepository: ConfigurationRepository by lazy {
        ingoApplicationState[ConfigurationRepository::class] as ConfigurationRepository
    }

    /**
     * The Left branch is an empty lambda, so a failure leaves the session map untouched, while a
     * Right replaces any earlier entry.
     */
    override suspend fun run(params: Unit): Either<Failure, ConfigurationResponse> =
        configurationRepository.getConfiguration().also { result ->
            result.foldNothing({}, { (ingoApplicationState[IngoUxState::class] as IngoUxState).sessionMap[ConfigurationResponse::class] = it })
        }
}
