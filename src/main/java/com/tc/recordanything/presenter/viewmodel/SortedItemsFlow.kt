/*
 * A cold flow that, when collected, turns each ItemListUiState from source into a sorted item list
 * through SortedItemsCollector.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.usecase.ItemListUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SortedItemsFlow(
    private val source: Flow<ItemListUiState>
) : Flow<List<CategoryNode>> {
    override suspend fun collect(collector: FlowCollector<List<CategoryNode>>) {
        source.collect(SortedItemsCollector(collector))
    }
}
