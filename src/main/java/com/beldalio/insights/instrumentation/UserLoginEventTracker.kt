package com.beldalio.insights.instrumentation

import android.content.Context

import androidx.annotation.Keep

/**
 * This object holds a [startedAt] field which tracks the time the user started logging in.
 * To record a login event, call either the [UserLoginEventTracker.recordSuccess] function or the
 * [UserLoginEventTracker.recordFailure] function.
 */
@Keep
interface UserLoginEventTracker : EventTracker {
    fun recordSuccess(
        context: Context,
        loginIdentifier: String,
        userId: String,
        metaData: Map<String, String>?
    )

    /**
     * Unlike in recordSuccess, userId is nullable here, so a failure can be recorded without a
     * known user.
     */
    fun recordFailure(
        context: Context,
        loginIdentifier: String,
        userId: String?,
        metaData: Map<String, String>?
    )
}
