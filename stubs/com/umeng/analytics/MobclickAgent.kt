/*
 * Stand-in for Umeng's page analytics (com.umeng.analytics.MobclickAgent); see UMConfigure.
 * It keeps the page collection mode and sends nothing. Only the members the app calls.
 */
package com.umeng.analytics

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL }

    var pageMode = PageMode.AUTO
        private set

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }
}
