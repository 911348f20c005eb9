/*
 * The host app's identity as it goes on the wire: package_name and version_name, copied from
 * AppDetails, with a nullable version.
 */
package com.beldalio.scan.framework.api.dto

import com.beldalio.scan.framework.util.AppDetails
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppInfo(
    @SerialName("package_name") val packageName: String,
    @SerialName("version_name") val versionName: String?,
) {
    companion object {
        fun fromAppDetails(appDetails: AppDetails) =
            AppInfo(packageName = appDetails.packageName, versionName = appDetails.versionName)
    }
}
