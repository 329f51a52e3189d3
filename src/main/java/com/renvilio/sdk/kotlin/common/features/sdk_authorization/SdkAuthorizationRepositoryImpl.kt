/*
 * Passes authorization straight through to the HTTP API with no caching or mapping. The API's
 * ApiFailure results reach callers unchanged, typed as the broader Failure.
 */
package com.renvilio.sdk.kotlin.common.features.sdk_authorization

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either

class SdkAuthorizationRepositoryImpl(private val sdkAuthorizationApi: SdkAuthorizationApi) :
    SdkAuthorizationRepository {
    override suspend fun authorize(ingoSdkVersion: String, partnerAppName: String, partnerAppVersion: String): Either<Failure, Any> =
        sdkAuthorizationApi.authorize(ingoSdkVersion, partnerAppName, partnerAppVersion)
}
