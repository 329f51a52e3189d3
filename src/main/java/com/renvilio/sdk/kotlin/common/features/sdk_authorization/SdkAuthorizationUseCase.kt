/*
 * Runs authorization as a UseCase by unpacking the parameters into the repository call. The
 * repository is fetched lazily from the global application state on the first run, so it must be
 * registered there before then.
 */
package com.renvilio.sdk.kotlin.common.features.sdk_authorization

import com.renvilio.sdk.kotlin.common.core.interactor.UseCase
import com.renvilio.sdk.kotlin.ux.ingoApplicationState

class SdkAuthorizationUseCase :
    UseCase<Any, SdkAuthorizationParameters>() {

    private val sdkAuthorizationRepository: SdkAuthorizationRepository by lazy {
        // The cast throws if the entry is missing or has another type.
        ingoApplicationState[SdkAuthorizationRepository::class] as SdkAuthorizationRepository
    }

    override suspend fun run(params: SdkAuthorizationParameters) =
        sdkAuthorizationRepository.authorize(params.ingoSdkVersion, params.partnerAppName, params.partnerAppVersion)

}
