package com.renvilio.sdk.kotlin.ux

import com.renvilio.sdk.kotlin.common.features.configuration.model.ConfigurationResponse
import com.renvilio.sdk.kotlin.common.features.customer.model.CustomerResponse
import kotlin.reflect.KClass

/**
 * What the screens of one SDK session share, keyed by type: the configuration, the customer and
 * the account chosen to fund.
 */
class IngoUxState {
    val sessionMap: MutableMap<KClass<*>, Any> = mutableMapOf()

    fun configurationResponse(): ConfigurationResponse? =
        sessionMap[ConfigurationResponse::class] as? ConfigurationResponse

    fun customerResponse(): CustomerResponse? = sessionMap[CustomerResponse::class] as? CustomerResponse
}
