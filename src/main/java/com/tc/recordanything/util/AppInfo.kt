package com.tc.recordanything.util

import com.tc.recordanything.platform.Platform

/**
 * App version details, provided through Koin (single { AppInfo() }).
 */
class AppInfo {
    /**
     * Read from Platform on every call. Nothing is cached here.
     */
    fun getVersionName(): String = Platform.getVersionName()
}
