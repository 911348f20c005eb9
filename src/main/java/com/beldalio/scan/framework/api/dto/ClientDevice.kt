/*
 * The device as it goes on the wire, copied field for field from Device and serialized as model
 * and os_version.
 */
package com.beldalio.scan.framework.api.dto

import com.beldalio.scan.framework.util.Device
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientDevice(
    @SerialName("model") val model: String,
    @SerialName("os_version") val osVersion: String,
) {
    companion object {
        fun fromDevice(device: Device) = ClientDevice(model = device.model, osVersion = device.osVersion)
    }
}
