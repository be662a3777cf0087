package product

/**
 * A tag; name is unique, color is an optional UI hint.
 */
data class Tag(
    val id: Long,
    val tag_id: String,
    val name: String,
    val color: String?,
    val created_at: Long,
    val updated_at: Long
)
