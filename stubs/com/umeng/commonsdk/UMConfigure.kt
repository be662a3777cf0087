/*
 * Stand-in for Umeng's analytics configuration (com.umeng.commonsdk.UMConfigure). The served SDK's
 * bytecode cannot be loaded under Robolectric and its service is not rebuilt here: this keeps what
 * the app configures and sends nothing anywhere. Only the members the app calls.
 */
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var logEnabled = false
        private set
    var appKey: String? = null
        private set
    var channel: String? = null
        private set
    var initialized = false
        private set

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
        this.appKey = appKey
        this.channel = channel
    }

    /**
     * deviceType and pushSecret are ignored; the real init also starts reporting.
     */
    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        preInit(context, appKey, channel)
        initialized = true
    }
}
