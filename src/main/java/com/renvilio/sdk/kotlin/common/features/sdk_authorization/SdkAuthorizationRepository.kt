/*
 * Defines the authorization contract that the use case looks up. Success carries no data, and
 * failures come back as Failure values.
 */
package com.renvilio.sdk.kotlin.common.features.sdk_authorization

import com.renvilio.sdk.kotlin.common.core.exception.Failure
import com.renvilio.sdk.kotlin.common.core.functional.Either

interface SdkAuthorizationRepository {
    suspend fun authorize(ingoSdkVersion: String, partnerAppName: String, partnerAppVersion: String): Either<Failure, Any>
}
