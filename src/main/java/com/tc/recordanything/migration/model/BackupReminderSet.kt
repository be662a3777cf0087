package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * Backup models for Reminders domain.
 */

@Serializable
data class BackupReminderSet(
    val id: Long,
    val reminder_set_id: String,
    val item_id: String,
    val item_attribute_id: String?,
    val reminder_template_id: String,
    val is_enabled: Long,
    val custom_value: String?,
    val reminder_hour: Long? = 9,
    val reminder_minute: Long? = 0,
    val reminder_days: String? = null,
    val trigger_condition_type: Long? = 0,
    val trigger_field: String? = null,
    val trigger_operator: String? = null,
    val trigger_threshold: String? = null,
    val calendar_event_ids: String? = null,
    val last_triggered_at: Long?,
    val next_trigger_at: Long? = null,
    val created_at: Long,
    val updated_at: Long
)
