/*
 * Emits the category tree stored under key 4L, ordered by status order value. A missing index,
 * tree map or key gives an empty list.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.usecase.ItemListUiState
import kotlinx.coroutines.flow.FlowCollector

internal class SortedItemsCollector(
    private val downstream: FlowCollector<List<CategoryNode>>
) : FlowCollector<ItemListUiState> {
    override suspend fun emit(value: ItemListUiState) {
        val items = value.categoryIndexes?.trees?.get(4L).orEmpty()
        // createdAt is negated so newer items come first: 200 becomes -200 and sorts before 100. A
        // null createdAt counts as 0.
        val sorted = items.sortedWith(
            compareBy(
                { it.status.orderValue },
                { -(it.createdAt ?: 0L) }
            )
        )
        downstream.emit(sorted)
    }
}
