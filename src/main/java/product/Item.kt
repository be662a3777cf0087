/*
 * Holds one item record as an immutable Kotlin data class, so equality, hashing, copy and
 * componentN come from its fields, and it has no behaviour of its own.
 */
package product

/**
 * The record carries both a Long id and a String item_id. Flags such as status, archived,
 * is_template and reminder_disabled are Long values, and the dates are nullable Longs. Nothing
 * here fixes their encoding or range.
 */
data class Item(
    val id: Long,
    val item_id: String,
    val name: String,
    val barcode: String?,
    val batch_number: String?,
    val item_type_id: Long,
    val category_id: String?,
    val location_id: String?,
    val storage_method_id: String?,
    val purchase_date: Long?,
    val expiration_date: Long?,
    val open_date: Long?,
    val shelf_life_hours: Double?,
    val production_date: Long?,
    val product_image: String?,
    val location_photo_path: String?,
    val quantity: Long,
    val quantity_unit: String?,
    val min_quantity_threshold: Double?,
    val usage_unit: String?,
    val quantity_used: Double?,
    val unit_conversion_rate: Double?,
    val use_record_type: Long,
    val price: Double?,
    val price_type: Long,
    val currency: String?,
    val status: Long,
    val description: String?,
    val is_template: Long,
    val parent_item_id: String?,
    val sync_id: String?,
    val last_synced_at: Long?,
    val created_at: Long,
    val updated_at: Long,
    val archived: Long,
    val archived_at: Long?,
    val reminder_disabled: Long
)
