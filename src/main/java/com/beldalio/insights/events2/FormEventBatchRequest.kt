package com.beldalio.insights.events2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name, not this package, names the type when serialized, so moving the class leaves
 * the encoded name unchanged.
 */
@Serializable
@SerialName("com.beldalio.insights.api.dto.FormEventBatchRequest")
data class FormEventBatchRequest(
    /**
     * The encrypted form events.
     */
    @SerialName("encrypted_form_events") val encryptedFormEvents: String,

    /**
     * The ID of the user to which these events belong
     */
    @SerialName("user_id") val userId: String
)
