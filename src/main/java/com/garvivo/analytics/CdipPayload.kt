package com.garvivo.analytics

import kotlinx.serialization.Serializable

/**
 * The CDIP payload structure
 * @property record List of records to send
 */
@Serializable
internal data class CdipPayload(
    val record: List<CdipRecord>,
)
