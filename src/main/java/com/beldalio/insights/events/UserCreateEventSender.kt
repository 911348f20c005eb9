/*
 * Sends a user-creation event to the same client events endpoint as login events, copying each
 * field of UserCreateEvent into a ClientEventUserCreate and converting device and app through
 * ClientDevice.fromDevice and AppInfo.fromAppDetails.
 */
package com.beldalio.insights.events

import android.content.Context
import com.beldalio.insights.events2.ClientEventUserCreate
import com.beldalio.insights.events3.UserCreateEvent
import com.beldalio.scan.framework.api.Network
import com.beldalio.scan.framework.api.dto.AppInfo
import com.beldalio.scan.framework.api.dto.ClientDevice

/**
 * Holds one event, and each send call posts that same event again, so repeated calls produce
 * duplicate posts.
 */
internal class UserCreateEventSender(
    private val context: Context,
    private val userCreateEvent: UserCreateEvent
) {
    /**
     * Unlike the login launcher, this suspends in the caller's coroutine instead of starting its
     * own, so the caller picks the dispatcher and scope.
     */
    suspend fun send() {
        Network.postData(
            context = context.applicationContext,
            path = "/insight/v1/client/events/add",
            data = ClientEventUserCreate(
                startTimeMs = userCreateEvent.startTimeMs,
                durationMs = userCreateEvent.durationMs,
                customerDeviceId = userCreateEvent.customerDeviceId,
                device = ClientDevice.fromDevice(userCreateEvent.device),
                app = AppInfo.fromAppDetails(userCreateEvent.app),
                userId = userCreateEvent.userId,
                loginIdentifier = userCreateEvent.loginIdentifier,
                phoneNumber = userCreateEvent.phoneNumber,
                firstName = userCreateEvent.firstName,
                lastName = userCreateEvent.lastName,
                fullName = userCreateEvent.fullName,
                emailAddress = userCreateEvent.emailAddress,
                metaData = userCreateEvent.metaData
            ),
            serializer = ClientEventUserCreate.serializer()
        )
    }
}
