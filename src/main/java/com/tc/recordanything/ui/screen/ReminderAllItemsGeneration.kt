/*
 * Creates default reminders for every item and reports one summary line to the callback: the
 * success and failure counts when the call completes, or the exception message if it throws.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.manager.ReminderManager
import com.tc.recordanything.util.log.LogUtil

/**
 * 生成所有物品的提醒的挂起函数
 */
internal suspend fun generateRemindersForAllItems(
    reminderManager: ReminderManager,
    onOperationComplete: (String) -> Unit
) {
    try {
        val result = reminderManager.createDefaultRemindersForAllItems()
        val message = "✅ 所有物品提醒生成完成: 成功 ${result.successCount} 个物品, 失败 ${result.failedCount} 个物品"
        LogUtil.logger.verbose("ReminderManagementScreen", message)
        onOperationComplete(message)
    } catch (e: Exception) {
        // If e.message is null, the string template puts the text "null" into the message.
        val errorMessage = "❌ 操作失败: ${e.message}"
        onOperationComplete(errorMessage)
        LogUtil.logger.errorWithThrowable("ReminderManagementScreen", "为所有物品生成提醒失败", e)
    }
}
