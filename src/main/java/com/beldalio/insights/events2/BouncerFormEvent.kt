/*
 * Wire model for one form event, serialized with single-letter JSON keys.
 */
package com.beldalio.insights.events2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name identifies this type when it is encoded polymorphically, and the data
 * field may be null.
 */
@Serializable
@SerialName("com.beldalio.insights.api.dto.BouncerFormEvent")
data class BouncerFormEvent(
    @SerialName("e") val elementType: String,
    @SerialName("t") val eventType: String,
    @SerialName("o") val occurredAtMs: Long,
    @SerialName("d") val data: String?
)
