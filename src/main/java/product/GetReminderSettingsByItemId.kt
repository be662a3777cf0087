/*
 * Holds one row pairing an item's reminder setting with its template's name, type and default
 * value, as an immutable value with no behavior of its own.
 */
package product

/**
 * As a data class, its equality, hashCode and copy cover all twenty-two properties, including the
 * timestamps; is_enabled is a Long rather than a Boolean, so flag checks compare numbers.
 */
data class GetReminderSettingsByItemId (
    public val id: Long,
    public val reminder_set_id: String,
    public val item_id: String,
    public val item_attribute_id: String?,
    public val reminder_template_id: String,
    public val is_enabled: Long,
    public val custom_value: String?,
    public val reminder_hour: Long?,
    public val reminder_minute: Long?,
    public val reminder_days: String?,
    public val trigger_condition_type: Long?,
    public val trigger_field: String?,
    public val trigger_operator: String?,
    public val trigger_threshold: String?,
    public val calendar_event_ids: String?,
    public val last_triggered_at: Long?,
    public val next_trigger_at: Long?,
    public val created_at: Long,
    public val updated_at: Long,
    public val template_name: String,
    public val reminder_type: Long?,
    public val default_value: String?,
)
