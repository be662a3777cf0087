/*
 * Sets isLoading to true in _uiState and keeps every other state field. Nothing is emitted to the
 * collector passed in.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.datamodel.model.CategoryNode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SetLoadingState(
    private val model: ItemListViewModel
) : suspend (FlowCollector<List<CategoryNode>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<CategoryNode>>) {
        model._uiState.update { it.copy(isLoading = true) }
    }
}
