/*
 * Runs reminder checks in a fixed order: calendar permission, then the auto-reminder setting, then
 * whether any item has a reminder. The first failing check shows one toast, and the other checks
 * are skipped. Each toast's action pushes a ReminderManagementScreen onto the navigator. The last
 * hint time in AppPreferences is shared state. It is written only when a toast is shown, so a run
 * where every check passes leaves it unchanged, and the checks run again on the next call.
 */
package com.tc.recordanything.ui.screen

import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.platform.KmpCalendarManager
import com.tc.recordanything.presenter.viewmodel.AppPreferences
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil

suspend fun checkReminderGuidance(
    toastState: ToastState,
    itemRepo: ItemRepository,
    navigator: Navigator
) {
    val lastHintTime = AppPreferences.getLastReminderHintTime()
    val now = DateTimeUtils.currentTimeSeconds()
    LogUtil.debug("ItemListScreen", "提醒 lastHintTime: $lastHintTime, currentTime: $now")

    // The guidance is shown on first use, or once the hint interval has passed since the last hint
    if (lastHintTime == 0L || (now - lastHintTime) >= 172_800) {
        LogUtil.debug("ItemListScreen", "显示物品提醒引导")
        val isCalendarGranted = KmpCalendarManager.hasCalendarPermission()
        if (!isCalendarGranted) {
            LogUtil.debug("ItemListScreen", "日历权限未开启")
            toastState.show(
                message = "日历权限未开启，物品提醒无法生效",
                type = ToastState.ToastType.WARNING,
                duration = 6_000L,
                actionLabel = "去设置",
                onAction = { openReminderForCalendarSetting(navigator) }
            )
            // Storing the current time only after a toast restarts the 48-hour wait.
            AppPreferences.setLastReminderHintTime(now)
            // Returning here stops a later check from showing a second toast on top of this one.
            return
        }

        val isReminderOff = !AppPreferences.isAutoReminderEnabled()
        LogUtil.debug("ItemListScreen", "自动提醒已开启")
        if (isReminderOff) {
            LogUtil.debug("ItemListScreen", "自动提醒未开启")
            toastState.show(
                message = "自动提醒已关闭，建议开启防过期",
                type = ToastState.ToastType.WARNING,
                duration = 6_000L,
                actionLabel = "去开启",
                onAction = { openReminderForAutoSetting(navigator) }
            )
            AppPreferences.setLastReminderHintTime(now)
            return
        }

        LogUtil.debug("ItemListScreen", "自动提醒已开启")

        // This check runs only when calendar permission is granted and auto reminders are on.
        val hasReminder = itemRepo.hasAnyReminder()
        if (!hasReminder) {
            LogUtil.debug("ItemListScreen", "未发现任何物品提醒")
            toastState.show(
                message = "未发现任何物品提醒，是否立即生成？",
                type = ToastState.ToastType.INFO,
                duration = 6_000L,
                actionLabel = "去生成",
                onAction = { openReminderForGenerate(navigator) }
            )
            // No return is needed because this is the last check. When reminders exist, the hint
            // time is not updated.
            AppPreferences.setLastReminderHintTime(now)
        }
    }
}

/**
 * All three helpers push a new ReminderManagementScreen, and each toast's action calls one of
 * them.
 */
private fun openReminderForCalendarSetting(navigator: Navigator) {
    navigator.push(ReminderManagementScreen())
}

private fun openReminderForAutoSetting(navigator: Navigator) {
    navigator.push(ReminderManagementScreen())
}

private fun openReminderForGenerate(navigator: Navigator) {
    navigator.push(ReminderManagementScreen())
}
