/*
 * Holds one result row that combines a usage record's own fields with fields describing an item,
 * such as item_name, item_status and item_archived. Nullable properties are columns that may hold
 * NULL, while the rest must always be present.
 */
package product

public data class GetAllUsageRecordsWithItems(
  public val id: Long,
  public val record_id: String,
  public val item_id: String,
  public val used_quantity: Double?,
  public val quantity_unit: String?,
  public val usage_type: String,
  public val usage_details: String?,
  public val usage_date: Long,
  public val related_attribute_id: String?,
  public val order_id: String?,
  public val created_at: Long,
  public val updated_at: Long,
  public val archived: Long,
  public val archived_at: Long?,
  public val item_name: String,
  public val category_id: String?,
  public val product_image: String?,
  public val location_id: String?,
  public val item_type_id: Long,
  public val item_status: Long,
  public val storage_method_id: String?,
  public val item_archived: Long,
)
