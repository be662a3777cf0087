/*
 * Collects category lists from a flow, turns each into indexes through the repository and writes
 * them into a Compose state, so each emission replaces the last.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryIndexCollector(
    private val state: MutableState<Any?>,
    private val repository: CategoryRepository
) : FlowCollector<List<Any?>> {
    
    override suspend fun emit(value: List<Any?>) {
        updateCategoryIndexes(value)
    }

    private suspend fun updateCategoryIndexes(categories: List<Any?>) {
        state.value = repository.buildIndexes(categories)
    }
}
