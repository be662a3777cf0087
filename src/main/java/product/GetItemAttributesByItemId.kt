package product

/** Data class for the result of GetItemAttributesByItemId query */
public data class GetItemAttributesByItemId(
    public val id: Long,
    public val attribute_id: String,
    public val item_id: String,
    public val attribute_template_id: String,
    public val value_: String,
    public val is_active: Long,
    public val archived: Long,
    public val archived_at: Long?,
    public val created_at: Long,
    public val updated_at: Long,
    public val template_name: String,
    public val template_description: String?,
    public val template_type: String,
    public val template_unit: String?,
    public val template_icon: String?,
    public val template_is_required: Long,
    public val template_name_: String,
    public val attribute_type: String,
    public val unit: String?,
    public val description: String?,
)
