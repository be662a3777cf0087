/*
 * Carries one item attribute record combined with its template's name, type, unit, icon and
 * required flag.
 */
package product

/**
 * Data class equality and copy cover every field; archived_at and several template fields are
 * nullable.
 */
data class GetItemAttributeById(
  val id: Long ,
  val attribute_id: String ,
  val item_id: String ,
  val attribute_template_id: String ,
  val value_: String ,
  val is_active: Long ,
  val archived: Long ,
  val archived_at: Long? ,
  val created_at: Long ,
  val updated_at: Long ,
  val template_name: String ,
  val template_description: String? ,
  val template_type: String ,
  val template_unit: String? ,
  val template_icon: String? ,
  val template_is_required: Long ,
  val template_name_: String ,
  val attribute_type: String ,
  val unit: String? ,
  val description: String?
)
