/*
 * Holds a client-side record of one user's creation, with timing, device and app details, the
 * user's identifiers and optional profile and metadata fields. kotlinx.serialization writes each
 * property under its snake_case key, and the class-level name labels the type in polymorphic
 * encoding.
 */
package com.beldalio.insights.events2

import com.beldalio.scan.framework.api.dto.AppInfo
import com.beldalio.scan.framework.api.dto.ClientDevice
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Client event describing the creation of a user.
 */
@Serializable
@SerialName("com.beldalio.insights.api.dto.ClientEventUserCreate")
data class ClientEventUserCreate(
    @SerialName("occurred_at_ms") val startTimeMs: Long,
    @SerialName("duration_ms")
    val durationMs: Long,
    @SerialName("customer_device_id")
    val customerDeviceId: String?,
    @SerialName("device")
    val device: ClientDevice,
    @SerialName("app")
    val app: AppInfo,
    @SerialName("user_id")
    val userId: String,
    @SerialName("login_identifier")
    val loginIdentifier: String,
    @SerialName("phone_number")
    val phoneNumber: String?,
    @SerialName("first_name")
    val firstName: String?,
    @SerialName("last_name")
    val lastName: String?,
    @SerialName("full_name")
    val fullName: String?,
    @SerialName("email")
    val emailAddress: String?,
    @SerialName("meta_data")
    val metaData: Map<String, String?>?
) {
    /**
     * Declared in the body, so it is left out of the data class's equals, hashCode, toString and
     * copy, and starts as "user_create" unless reassigned.
     */
    @SerialName("event_type")
    var eventType: String = "user_create"

    /**
     * The serialization plugin places the generated serializer() on this companion.
     */
    companion object
}
