package com.garvivo.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Top-level record for the CDIP spec.
 *
 * @property event The event to capture
 * @property product Product/app metadata.
 * @property platform Platform metadata.
 */
@Serializable
internal data class CdipRecord(
    val event: CdipEvent,
    val product: CdipProduct,
    val platform: CdipPlatform,
    @SerialName("identity_ml") val identityMl: CdipIdentityML,
    val analytics: CdipGarviVoAnalytics
)
