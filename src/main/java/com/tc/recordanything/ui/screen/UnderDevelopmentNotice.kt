/*
 * Builds a remind-click callback that only writes a log message.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.util.log.LogUtil

internal fun createRemindClickHandler(): () -> Unit = {
    LogUtil.log("Product", "自定义提醒功能待开发中")
}
