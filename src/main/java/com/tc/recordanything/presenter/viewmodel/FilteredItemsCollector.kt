/*
 * Applies one fixed set of filters to each item list from the source and passes the result to the
 * wrapped collector. On every emit, the list goes through the view model's filter methods in a set
 * chain, is sorted, and is then emitted downstream, once per upstream list.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.usecase.ItemListFilters
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredItemsCollector(
    private val downstream: FlowCollector<List<CategoryNode>>,
    private val model: ItemListViewModel,
    private val filters: ItemListFilters
) : FlowCollector<List<CategoryNode>> {
    override suspend fun emit(value: List<CategoryNode>) {
        // Each step takes the previous step's output. logItems runs after the expire-this-month
        // filter, so the logged list is not yet narrowed by item type or sorted. The category map
        // is read fresh on every emit, so later map changes affect sorting.
        val filtered = value
            .let { items -> model.filterArchived(items, filters.showArchived) }
            .let { items -> model.filterSearch(items, filters.search) }
            .let { items -> model.filterCategory(items, filters.categoryPath) }
            .let { items -> model.filterLocation(items, filters.locationPath) }
            .let { items -> model.filterStorage(items, filters.storagePath) }
            .let { items -> model.filterStatus(items, filters.itemStatus) }
            .let { items -> model.filterExpireStatus(items, filters.expireStatus) }
            .let { items -> model.filterCreatedAfter(items, filters.createdAfter) }
            .let { items -> model.filterRestock(items, filters.restockAlert) }
            .let { items ->
                model.filterExpireThisMonth(
                    items,
                    filters.expireThisMonth
                )
            }
            .also { items -> model.logItems(items) }
            .let { items -> model.filterItemType(items, filters.itemTypeId) }
            .let { items ->
                model.sortItems(
                    items = items,
                    sort = filters.sort,
                    orderAsc = filters.orderAsc,
                    categoryMap = model.categoryMap.value
                )
            }
        downstream.emit(filtered)
    }
}
