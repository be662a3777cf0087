/*
 * Holds one reminder setting record together with its template's name, type and default value, as
 * a plain immutable value with no behavior.
 */
package product

/**
 * As a data class, instances are equal when all fields match; nullable fields may be null, while
 * id, is_enabled and timestamps always hold a Long.
 */
data class GetReminderSettingById(
    val id: Long,
    val reminder_set_id: String,
    val item_id: String,
    val item_attribute_id: String?,
    val reminder_template_id: String,
    val is_enabled: Long,
    val custom_value: String?,
    val reminder_hour: Long?,
    val reminder_minute: Long?,
    val reminder_days: String?,
    val trigger_condition_type: Long?,
    val trigger_field: String?,
    val trigger_operator: String?,
    val trigger_threshold: String?,
    val calendar_event_ids: String?,
    val last_triggered_at: Long?,
    val next_trigger_at: Long?,
    val created_at: Long,
    val updated_at: Long,
    val template_name: String,
    val reminder_type: Long?,
    val default_value: String?
)
