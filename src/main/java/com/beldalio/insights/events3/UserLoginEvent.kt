package com.beldalio.insights.events3

import com.beldalio.scan.framework.util.AppDetails
import com.beldalio.scan.framework.util.Device

/**
 * The event to indicate whether a user login was successful.
 */
data class UserLoginEvent(
    /**
     * When the user login was started in milliseconds since epoch (1970-01-01).
     */
    val startTimeMs: Long,

    /**
     * How long the user login took to complete.
     */
    val durationMs: Long,

    /**
     * An application-provided identifier for this device.
     */
    val customerDeviceId: String?,

    /**
     * The device on which this user login event was performed.
     */
    val device: Device,

    /**
     * The details about the application.
     */
    val app: AppDetails,

    /**
     * The identifier used to log in the user.
     */
    val loginIdentifier: String,

    /**
     * An indication of whether the user login was successful or not.
     */
    val success: Boolean,

    /**
     * A user-assigned identifier for the user.
     */
    val userId: String?,

    /**
     * Custom metadata that is passed in by the customer.
     */
    val metaData: Map<String, String?>?
)
