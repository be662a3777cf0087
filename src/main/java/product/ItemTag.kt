package product

/**
 * Link row between an Item and a Tag; archived is a Long flag.
 */
data class ItemTag(
    val id: Long,
    val item_id: String,
    val tag_id: String,
    val created_at: Long,
    val updated_at: Long,
    val archived: Long,
    val archived_at: Long?
)
