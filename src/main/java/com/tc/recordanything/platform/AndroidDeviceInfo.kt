/*
 * Reports the platform name as the device manufacturer plus model, and the version as "Android"
 * followed by the SDK level.
 */
package com.tc.recordanything.platform

import android.os.Build

class AndroidDeviceInfo : PlatformInfo {
    override fun getPlatformName(): String = "$deviceName"

    override fun getPlatformVersion(): String = osVersion

    private val deviceName: String = "${Build.MANUFACTURER} ${Build.MODEL}"
    private val deviceId: String = Build.ID
    private val osVersion: String = "Android ${Build.VERSION.SDK_INT}"

}
