/*
 * Holds one category row plus its parent's name; parent_id and parent_name may be null.
 */
package product

data class GetCategoryWithParentName(
  val id: Long ,
  val category_id: String ,
  val category_icon: String? ,
  val name: String ,
  val parent_id: String? ,
  val level: Long ,
  val category_owner_type: Long ,
  val created_at: Long ,
  val updated_at: Long ,
  val sort_order: Long ,
  val parent_name: String?
)
