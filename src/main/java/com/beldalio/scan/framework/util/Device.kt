package com.beldalio.scan.framework.util

import android.content.Context
import android.os.Build

/**
 * The device that the app runs on.
 */
data class Device(val model: String, val osVersion: String) {
    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun fromContext(context: Context) = Device(model = Build.MODEL, osVersion = Build.VERSION.RELEASE)
    }
}
