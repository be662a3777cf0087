package product

/**
 * One use of an item. usage_date and the timestamps are Unix seconds; order_id links a dish order
 * and is null for other records.
 */
data class UsageRecord(
    val id: Long,
    val record_id: String,
    val item_id: String,
    val used_quantity: Double?,
    val quantity_unit: String?,
    val usage_type: String,
    val usage_details: String?,
    val usage_date: Long,
    val related_attribute_id: String?,
    val order_id: String?,
    val created_at: Long,
    val updated_at: Long,
    val archived: Long,
    val archived_at: Long?
)
