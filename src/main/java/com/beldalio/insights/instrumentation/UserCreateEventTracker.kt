package com.beldalio.insights.instrumentation

import android.content.Context

import androidx.annotation.Keep

/**
 * This object holds a [startedAt] field which tracks the time the user started creating a user.
 * To record a user creation event, call the [UserCreateEventTracker.recordSuccess] function.
 */
@Keep
interface UserCreateEventTracker : EventTracker {
    /**
     * userId and loginIdentifier are required; the profile fields and metaData are nullable.
     */
    fun recordSuccess(
        context: Context,
        userId: String,
        loginIdentifier: String,
        phoneNumber: String?,
        firstName: String?,
        lastName: String?,
        fullName: String?,
        emailAddress: String?,
        metaData: Map<String, String>?
    )
}
