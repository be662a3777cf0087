package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 备份-提醒模板表（字段与 ReminderTemplate 一一对应）
 */
@Serializable
data class BackupReminderTemplate(
    val id: Long,
    val template_id: String,
    val reminder_type: Long?,
    val name: String,
    val is_default: Long?,
    val default_value: String?,
    val description: String?,
    val created_at: Long,
    val updated_at: Long
)
