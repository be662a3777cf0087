package com.tc.recordanything.manager

/**
 * 提醒配置数据类
 */
data class ReminderConfig(
    val triggerConditionType: Int = 0,
    val triggerField: String? = null,
    val triggerOperator: String? = null,
    val triggerThreshold: String? = null,
    val customValue: String? = null,
    val reminderDays: List<Int>? = null,
    val reminderTimes: List<ReminderTime>? = null,
    val defaultReminderTime: ReminderTime? = null
)
