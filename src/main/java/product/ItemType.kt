package product

/**
 * Item type (0: general, 1: clothes, 2: electronics, 3: dishes); type_id is what Item.item_type_id
 * refers to.
 */
data class ItemType(
    val id: Long,
    val type_id: Long,
    val name: String,
    val description: String?,
    val icon: String?,
    val created_at: Long,
    val updated_at: Long,
    val archived: Long,
    val archived_at: Long?
)
