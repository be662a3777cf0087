/*
 * Final collector for item lists. Each list is first passed to prepareItems and then stored in
 * stateFlow, with isLoading set to false.
 */
package com.tc.recordanything.presenter.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ItemsCollector(
    private val model: ItemListViewModel
) : FlowCollector<List<CategoryNode>> {
    override suspend fun emit(value: List<CategoryNode>) {
        model.prepareItems(value)
        model.stateFlow.update { it.copy(isLoading = false, items = value) }
    }
}
