/*
 * Declares the view-model entry point that starts authorization with the given parameters.
 */
package com.renvilio.sdk.kotlin.common.features.sdk_authorization

interface SdkAuthorizationViewModel {
    fun authorize(params: SdkAuthorizationParameters)
}
