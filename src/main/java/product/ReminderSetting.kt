/*
 * Holds one immutable reminder setting that links an item to a reminder template, with optional
 * schedule, trigger and calendar fields.
 */
package product

/**
 * Equality and hashCode compare every field, including id and both timestamps.
 */
data class ReminderSetting (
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
    val updated_at: Long
)
