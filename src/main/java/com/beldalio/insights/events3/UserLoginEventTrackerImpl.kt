/*
 * Reports the outcome of a login attempt. The tracker captures a clock mark when it is
 * constructed, and each record method builds a UserLoginEvent with the epoch start and elapsed
 * time from that mark, device and app details from the Context, and a success flag. The event is
 * then passed to LoginEventLauncher.
 */
package com.beldalio.insights.events3

import android.content.Context
import com.beldalio.insights.events.LoginEventLauncher
import com.beldalio.insights.instrumentation.UserLoginEventTracker
import com.beldalio.scan.framework.time.Clock
import com.beldalio.scan.framework.time.ClockMark
import com.beldalio.scan.framework.util.AppDetails
import com.beldalio.scan.framework.util.Device

internal class UserLoginEventTrackerImpl(
    private val customerDeviceId: String?
) : UserLoginEventTracker {

    /**
     * Set once per tracker, so repeated record calls share one startTimeMs while durationMs keeps
     * growing.
     */
    override val startedAt: ClockMark = Clock.markNow()

    override fun recordSuccess(
        context: Context,
        loginIdentifier: String,
        userId: String,
        metaData: Map<String, String>?
    ) {
        // A successful login requires a non-null userId.
        val loginEvent = UserLoginEvent(
            startTimeMs = startedAt.toMillisecondsSinceEpoch(),
            durationMs = startedAt.elapsedSince().inMilliseconds.toLong(),
            customerDeviceId = customerDeviceId,
            device = Device.fromContext(context),
            app = AppDetails.fromContext(context),
            loginIdentifier = loginIdentifier,
            success = true,
            userId = userId,
            metaData = metaData
        )

        LoginEventLauncher.launchLoginEvent(context, loginEvent)
    }

    override fun recordFailure(
        context: Context,
        loginIdentifier: String,
        userId: String?,
        metaData: Map<String, String>?
    ) {
        // Failures may carry a null userId; otherwise the event matches the one from recordSuccess
        // apart from success being false.
        val loginEvent = UserLoginEvent(
            startTimeMs = startedAt.toMillisecondsSinceEpoch(),
            durationMs = startedAt.elapsedSince().inMilliseconds.toLong(),
            customerDeviceId = customerDeviceId,
            device = Device.fromContext(context),
            app = AppDetails.fromContext(context),
            loginIdentifier = loginIdentifier,
            success = false,
            userId = userId,
            metaData = metaData
        )

        LoginEventLauncher.launchLoginEvent(context, loginEvent)
    }
}
