/*
 * Holds a simple item filter's search text, selected ids, status and toggles as an immutable
 * value, and works out whether any filter differs from its default.
 */
package com.tc.recordanything.datamodel.usecase

data class SimpleFilterState(
    val searchQuery: String = "",
    val selectedCategoryId: String? = null,
    val selectedLocationId: String? = null,
    val selectedStorageId: String? = null,
    val selectedItemStatus: Int? = -999999999,
    val showArchived: Boolean = false,
    val showFilterSheet: Boolean = false,
    val hasActiveFilters: Boolean = false
) {
    fun calculateHasActiveFilters(): Boolean {
        // The default status -999999999 means no status is chosen, so a null status counts as
        // active; showFilterSheet and the stored hasActiveFilters are not read here.
        return searchQuery.isNotEmpty() ||
               selectedCategoryId != null ||
               selectedLocationId != null ||
               selectedStorageId != null ||
               selectedItemStatus != -999999999 ||
               showArchived
    }
}
