/*
 * Sends a user-login event to the client events endpoint in a fire-and-forget coroutine,
 * converting a UserLoginEvent into the ClientEventUserLogin wire type with device and app details
 * mapped through their DTO factories.
 */
package com.beldalio.insights.events

import android.content.Context
import com.beldalio.insights.events2.ClientEventUserLogin
import com.beldalio.insights.events3.UserLoginEvent
import com.beldalio.scan.framework.api.Network
import com.beldalio.scan.framework.api.dto.AppInfo
import com.beldalio.scan.framework.api.dto.ClientDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object LoginEventLauncher {
    /**
     * Returns at once; the post runs on GlobalScope with Dispatchers.IO, so it outlives the caller
     * unless the returned Job is cancelled.
     */
    fun launchLoginEvent(
        context: Context,
        userLoginEvent: UserLoginEvent
    ): Job = GlobalScope.launch(Dispatchers.IO) {
        // The startTimeMs field becomes occurredAtMs here, while the user-create sender keeps the
        // startTimeMs name.
        Network.postData(
            context = context.applicationContext,
            path = "/insight/v1/client/events/add",
            data = ClientEventUserLogin(
                occurredAtMs = userLoginEvent.startTimeMs,
                durationMs = userLoginEvent.durationMs,
                customerDeviceId = userLoginEvent.customerDeviceId,
                device = ClientDevice.fromDevice(userLoginEvent.device),
                app = AppInfo.fromAppDetails(userLoginEvent.app),
                loginIdentifier = userLoginEvent.loginIdentifier,
                success = userLoginEvent.success,
                userId = userLoginEvent.userId,
                metaData = userLoginEvent.metaData
            ),
            serializer = ClientEventUserLogin.serializer()
        )
    }
}
