/*
 * Handles a failure while loading items. It logs the throwable, sets _uiState to not loading with
 * an empty item list, and emits one empty list to the given collector so that collector still
 * receives a value.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.datamodel.model.CategoryNode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class LoadErrorHandler(
    private val model: ItemListViewModel
) : suspend (FlowCollector<List<CategoryNode>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<CategoryNode>>, throwable: Throwable) {
        LogUtil.logger.error("ItemListVM", "load items error", throwable)
        model._uiState.update { it.copy(isLoading = false, items = emptyList()) }
        collector.emit(emptyList())
    }
}
