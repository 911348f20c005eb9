/*
 * Describes one login attempt as a serializable record with its timing, device and app details,
 * the identifier tried, the outcome, and an optional user ID and metadata, all written under
 * snake_case keys.
 */
package com.beldalio.insights.events2

import com.beldalio.scan.framework.api.dto.AppInfo
import com.beldalio.scan.framework.api.dto.ClientDevice
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.beldalio.insights.api.dto.ClientEventUserLogin")
data class ClientEventUserLogin(
    @SerialName("occurred_at_ms") val occurredAtMs: Long,
    @SerialName("duration_ms") val durationMs: Long,
    @SerialName("customer_device_id") val customerDeviceId: String?,
    @SerialName("device") val device: ClientDevice,
    @SerialName("app") val app: AppInfo,
    @SerialName("login_identifier") val loginIdentifier: String,
    @SerialName("success") val success: Boolean,
    @SerialName("user_id") val userId: String?,
    @SerialName("meta_data") val metaData: Map<String, String?>?,
) {
    /**
     * Declared in the body, so the data class's equals, hashCode, copy and toString ignore it;
     * being defaulted, kotlinx.serialization leaves it out of encoded output unless the format
     * encodes defaults.
     */
    @SerialName("event_type")
    var eventType: String = "user_login"
}
