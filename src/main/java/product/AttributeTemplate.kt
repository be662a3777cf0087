/*
 * Holds one attribute template record; default value, unit and icon may be null, and is_required
 * is a Long.
 */
package product

data class AttributeTemplate(
    val id: Long,
    val template_id: String,
    val name: String,
    val description: String,
    val attribute_type: String,
    val default_value: String?,
    val unit: String?,
    val attribute_icon: String?,
    val is_required: Long,
    val created_at: Long,
    val updated_at: Long
)
