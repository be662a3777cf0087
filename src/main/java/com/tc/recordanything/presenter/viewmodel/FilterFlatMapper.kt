/*
 * For each ItemListFilters value, logs the filters and then forwards every list from the
 * repository's item stream to the collector, after FilteredItemsFlow has filtered and sorted it.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.usecase.ItemListFilters
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class FilterFlatMapper(
    private val model: ItemListViewModel
) : suspend (FlowCollector<List<CategoryNode>>, ItemListFilters) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<CategoryNode>>, filters: ItemListFilters) {
        LogUtil.logger.debug("ItemListVM", "startDataFlow:" + filters)
        // emitAll suspends for as long as the repository flow keeps emitting, so this call lasts
        // for the whole lifetime of one filters value.
        collector.emitAll(
            FilteredItemsFlow(
                model.repository.observeItems(),
                model,
                filters
            )
        )
    }
}
