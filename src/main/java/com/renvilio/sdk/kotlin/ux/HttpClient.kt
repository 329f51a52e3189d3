package com.renvilio.sdk.kotlin.ux

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json as jsonConverter

/**
 * The client every API shares: bodies as JSON through the shared json, a status that is not a
 * success comes back as a response (the APIs read it), and with loggingEnabled each request and
 * its status go to the SDK log.
 */
internal fun createJsonHttpClient(loggingEnabled: Boolean): HttpClient = HttpClient(OkHttp) {
    expectSuccess = false
    install(ContentNegotiation) {
        jsonConverter(json)
    }
    install(HttpTimeout) {
        requestTimeoutMillis = HttpTimeoutValueMs
        connectTimeoutMillis = HttpTimeoutValueMs
        socketTimeoutMillis = HttpTimeoutValueMs
    }
    if (loggingEnabled) {
        engine {
            addInterceptor { chain ->
                val request = chain.request()
                ingoLogging.d("${request.method} ${request.url}")
                chain.proceed(request).also { ingoLogging.d("${it.code} ${request.url}") }
            }
        }
    }
}
