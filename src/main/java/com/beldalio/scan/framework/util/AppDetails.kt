/*
 * Reads the host app's package name from a Context, and its version name from the package
 * manager's info for that same package.
 */
package com.beldalio.scan.framework.util

import android.content.Context

/**
 * The app that uses this library.
 */
data class AppDetails(val packageName: String, val versionName: String?) {
    companion object {
        fun fromContext(context: Context) = AppDetails(
            packageName = context.packageName,
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        )
    }
}
