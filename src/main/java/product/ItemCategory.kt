/*
 * Holds one category record with its name, optional icon, owner type, level, sort order and an
 * optional parent_id, as immutable data.
 */
package product

data class ItemCategory(
    val id: Long,
    val category_id: String,
    val category_icon: String?,
    val name: String,
    val parent_id: String?,
    val level: Long,
    val category_owner_type: Long,
    val created_at: Long,
    val updated_at: Long,
    val sort_order: Long
)
