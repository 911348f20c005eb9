/*
 * Bundles form-flow events with the form's type, its nullable-valued field data, device and app
 * info into one serializable payload, writing two fields under snake_case keys.
 */
package com.beldalio.insights.events2

import com.beldalio.scan.framework.api.dto.AppInfo
import com.beldalio.scan.framework.api.dto.ClientDevice
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A collection of events across the form flow.
 */
@Serializable
data class BouncerFormEvents(
    val events: Collection<BouncerFormEvent>,
    @SerialName(value = "form_type") val formType: String,
    @SerialName(value = "form_data") val formData: Map<String, String?>,
    val device: ClientDevice,
    val app: AppInfo,
) {
    /**
     * Gives the generated serializer() and any extension functions a companion to attach to.
     */
    companion object
}
