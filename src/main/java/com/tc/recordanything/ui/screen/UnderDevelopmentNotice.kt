package com.tc.recordanything.ui.screen

import common.AppLogger

/**
 * Only logs a message; no reminder is created.
 */
internal fun createRemindClickHandler(): () -> Unit = {
    AppLogger.log("自定义提醒功能待开发中")
}
