/*
 * Reports a completed user creation. The tracker captures a clock mark when it is constructed, and
 * recordSuccess turns that mark into an epoch start time and an elapsed duration. It adds device
 * and app details read from the Context and passes the event to UserCreateEventSender on the IO
 * dispatcher.
 */
package com.beldalio.insights.events3

import android.content.Context
import com.beldalio.insights.events.UserCreateEventSender
import com.beldalio.insights.instrumentation.UserCreateEventTracker
import com.beldalio.scan.framework.time.Clock
import com.beldalio.scan.framework.time.ClockMark
import com.beldalio.scan.framework.util.AppDetails
import com.beldalio.scan.framework.util.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class UserCreateEventTrackerImpl(
    private val customerDeviceId: String?
) : UserCreateEventTracker {

    /**
     * Taken once at construction, so durationMs covers the time from creating this tracker to the
     * recordSuccess call.
     */
    override val startedAt: ClockMark = Clock.markNow()

    override fun recordSuccess(
        context: Context,
        userId: String,
        loginIdentifier: String,
        phoneNumber: String?,
        firstName: String?,
        lastName: String?,
        fullName: String?,
        emailAddress: String?,
        metaData: Map<String, String>?
    ) {
        val event = UserCreateEvent(
            startTimeMs = startedAt.toMillisecondsSinceEpoch(),
            durationMs = startedAt.elapsedSince().inMilliseconds.toLong(),
            customerDeviceId = customerDeviceId,
            device = Device.fromContext(context),
            app = AppDetails.fromContext(context),
            userId = userId,
            loginIdentifier = loginIdentifier,
            phoneNumber = phoneNumber,
            firstName = firstName,
            lastName = lastName,
            fullName = fullName,
            emailAddress = emailAddress,
            metaData = metaData
        )

        // recordSuccess returns without waiting for the send, and GlobalScope ties the coroutine
        // to no caller's lifecycle.
        GlobalScope.launch(Dispatchers.IO) { UserCreateEventSender(context, event).send() }
    }
}
