/*
 * Holds one attribute value of an item together with its attribute template's name, description,
 * type, unit, icon and required flag, as one immutable record.
 */
package product

data class ItemAttribute(
    val id: Long,
    val attribute_id: String,
    val item_id: String,
    val attribute_template_id: String,
    val value_: String,
    val is_active: Long,
    val archived: Long,
    val archived_at: Long?,
    val created_at: Long,
    val updated_at: Long,
    val template_name: String,
    val template_description: String?,
    val template_type: String,
    val template_unit: String?,
    val template_icon: String?,
    val template_is_required: Long
)
