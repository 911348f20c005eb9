package com.beldalio.insights.instrumentation

import androidx.annotation.Keep

import com.beldalio.insights.events3.UserCreateEventTrackerImpl
import com.beldalio.insights.events3.UserLoginEventTrackerImpl

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * The user instrumentation object allows for instrumentation of user events like logins and creations.
 */
@Keep
object BouncerUserInstrumentation {

    /**
     * Track a user creation.
     */
    @JvmStatic
    @JvmOverloads
    fun trackUserCreate(deviceId: String? = null): UserCreateEventTracker =
        UserCreateEventTrackerImpl(deviceId)

    /**
     * Track a user login.
     */
    @JvmStatic
    @JvmOverloads
    fun trackUserLogin(deviceId: String? = null): UserLoginEventTracker =
        UserLoginEventTrackerImpl(deviceId)
}
