/*
 * Turns each category list emitted by CategoryDataManager.categoriesFlow into index data held in a
 * Compose MutableState. collectCategoryIndexes wraps the state and repository in a private
 * collector and hands it to collect, so each emission runs buildIndexes and swaps in the result.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import product.ItemCategory
import com.tc.recordanything.presenter.viewmodel.CategoryDataManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * 分类索引数据收集器
 *  - CategoryIndexCollector 实现了 FlowCollector<List<ItemCategory>>，
 *  - 因此可以直接作为参数传递给 Flow.collect() 方法。
 */
private class CategoryIndexCollector(
    private val state: MutableState<com.tc.recordanything.presenter.viewmodel.CategoryRepository.CategoryIndexes?>,
    private val categoryRepository: com.tc.recordanything.presenter.viewmodel.CategoryRepository
) : FlowCollector<List<ItemCategory>> {
    override suspend fun emit(value: List<ItemCategory>) { setCategoryIndexes(value) }

    private fun setCategoryIndexes(list: List<ItemCategory>) {
        // The new indexes replace the old ones outright, so the state only ever reflects the
        // latest emitted list.
        state.value = categoryRepository.buildIndexes(list)
    }
}


/**
 * 分类索引收集
 */
internal suspend fun collectCategoryIndexes(state: MutableState<com.tc.recordanything.presenter.viewmodel.CategoryRepository.CategoryIndexes?>, categoryRepo: com.tc.recordanything.presenter.viewmodel.CategoryRepository) {
    CategoryDataManager.categoriesFlow.collect(CategoryIndexCollector(state, categoryRepo))
}
