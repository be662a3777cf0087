package product

/** Data class for the result of GetItemCountByCategoryId query */
public data class GetItemCountByCategoryId(
    public val category_id: String?,
    public val item_count: Long,
)
