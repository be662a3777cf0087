package product

/** Data class for the result of GetItemCountByTypeId query */
public data class GetItemCountByTypeId(
    public val item_type_id: Long,
    public val item_count: Long,
)
