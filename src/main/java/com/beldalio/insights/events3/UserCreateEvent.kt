package com.beldalio.insights.events3

import com.beldalio.scan.framework.util.AppDetails
import com.beldalio.scan.framework.util.Device

/**
 * The event to indicate whether a user creation was successful.
 */
data class UserCreateEvent(
    /**
     * When the user create event was started in milliseconds since epoch (1970-01-01).
     */
    val startTimeMs: Long,

    /**
     * How long the user creation took to complete.
     */
    val durationMs: Long,

    /**
     * An application-provided identifier for this device.
     */
    val customerDeviceId: String?,

    /**
     * The device on which this user creation event was performed.
     */
    val device: Device,

    /**
     * The details about the application.
     */
    val app: AppDetails,

    /**
     * A user-assigned identifier for the user.
     */
    val userId: String,

    /**
     * The identifier used to log in the user.
     */
    val loginIdentifier: String,

    /**
     * The user's phone number.
     */
    val phoneNumber: String?,

    /**
     * The user's first name.
     */
    val firstName: String?,

    /**
     * The user's last name.
     */
    val lastName: String?,

    /**
     * The user's full name.
     */
    val fullName: String?,

    /**
     * The user's email.
     */
    val emailAddress: String?,

    /**
     * Custom metadata that is passed in by the customer.
     */
    val metaData: Map<String, String?>?
)
