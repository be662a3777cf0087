/*
 * A cold flow: nothing happens until collect is called. Then it collects the source and wraps the
 * caller's collector in a FilteredItemsCollector bound to this flow's filters and view model.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.usecase.ItemListFilters
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredItemsFlow(
    private val source: Flow<List<CategoryNode>>,
    private val model: ItemListViewModel,
    private val filters: ItemListFilters
) : Flow<List<CategoryNode>> {
    override suspend fun collect(collector: FlowCollector<List<CategoryNode>>) {
        source.collect(FilteredItemsCollector(collector, model, filters))
    }
}
