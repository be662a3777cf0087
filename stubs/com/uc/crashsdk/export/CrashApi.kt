/*
 * Stand-in for the UC crash SDK (com.uc.crashsdk.export.CrashApi) that ships in Umeng's apm
 * package, whose bytecode cannot be loaded under Robolectric. It keeps the custom info that the app
 * gives it; crashes are written by the app's own CrashHandler. Only the members the app calls.
 */
package com.uc.crashsdk.export

import android.os.Bundle

class CrashApi private constructor() {
    val customInfo = Bundle()

    fun updateCustomInfo(info: Bundle) {
        customInfo.putAll(info)
    }

    companion object {
        private val instance = CrashApi()

        @JvmStatic
        fun getInstance(): CrashApi = instance
    }
}
