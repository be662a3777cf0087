/*
 * Holds one immutable reminder template record; equality compares every field, including id and
 * timestamps.
 */
package product

data class ReminderTemplate (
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
