/*
 * Holds every list filter and sort choice as one immutable value; calculateHasActiveFilters
 * derives activity from the fields, while hasActiveFilters only stores what the caller passes.
 */
package com.tc.recordanything.datamodel.usecase

/**
 * calculateHasActiveFilters compares itemStatus and expireStatus against these exact defaults, so
 * changing a default needs the same change there.
 */
data class ItemListFilters(
    val search: String = "",
    val categoryPath: List<String> = emptyList(),
    val locationPath: List<String> = emptyList(),
    val storagePath: List<String> = emptyList(),
    val itemTypeId: Long? = null,
    val itemStatus: Int? = -100,
    val expireStatus: Int? = -999999999,
    val showArchived: Boolean = false,
    val sort: ItemListSort = ItemListSort.ByExpireDate,
    val orderAsc: Boolean = true,
    val createdAfter: Long? = null,
    val restockAlert: Boolean = false,
    val expireThisMonth: Boolean = false,
    val hasActiveFilters : Boolean = false
)
{
    // 任一条件偏离默认值即视为有生效的筛选
    fun calculateHasActiveFilters(): Boolean {
        // A whitespace-only search counts as inactive, and itemTypeId, sort and orderAsc never
        // count, so itemTypeId = 5 alone returns false.
        return search.isNotBlank()
                || categoryPath.isNotEmpty()
                || locationPath.isNotEmpty()
                || storagePath.isNotEmpty()
                || itemStatus != -100
                || expireStatus != -999999999
                || showArchived
                || createdAfter != null
                || restockAlert
                || expireThisMonth
    }

}
