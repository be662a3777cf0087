/*
 * Builds category indexes from each emitted category list and passes the same result to both the
 * view model and the Compose state, so the two stay in step.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ExpiryCalendarViewModel
import product.ItemCategory
import kotlinx.coroutines.flow.FlowCollector

class CategoryCollector(
    private val repository: CategoryRepository,
    private val model: ExpiryCalendarViewModel,
    private val categoryPath: MutableState<CategoryRepository.CategoryIndexes>
) : FlowCollector<List<ItemCategory>> {
    override suspend fun emit(value: List<ItemCategory>) {
        // Indexes are rebuilt from the whole emitted list every time rather than merged with
        // earlier results.
        val indexes = repository.buildIndexes(value)
        model.setCategoryIndexes(indexes)
        categoryPath.value = indexes
    }
}
