/*
 * Returns a copy of the given filters with only itemTypeId replaced by the new id, and logs that
 * id first. Every other filter field is carried over as it was.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.usecase.ItemListFilters
import com.tc.recordanything.util.log.LogUtil

internal class ItemTypeFilter : suspend (ItemListFilters, Long, Long) -> ItemListFilters {
    override suspend fun invoke(
        filters: ItemListFilters,
        snapshot: Long,
        itemTypeId: Long
    ): ItemListFilters {
        LogUtil.logger.debug("ItemListVM", "itemType:" + itemTypeId)
        return filters.copy(itemTypeId = itemTypeId)
    }
}
