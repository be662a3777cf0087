/*
 * Keeps item categories and their lookup indexes in process-wide state flows, loaded from the
 * database by refresh; any constructed instance refreshes at once, including the shared instance
 * created when the companion is first used.
 */
package com.tc.recordanything.presenter.viewmodel

import database.DatabaseProvider
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import product.ItemCategory

class CategoryDataManager {

    companion object {
        private val categoriesState = MutableStateFlow<List<ItemCategory>>(emptyList())
        val categoriesFlow: Flow<List<ItemCategory>> = categoriesState

        private val categoryIndexState = MutableStateFlow<CategoryRepository.CategoryIndexes?>(null)
        val categoryIndexFlow: Flow<CategoryRepository.CategoryIndexes?> = categoryIndexState

        /**
         * Declared after both flows so that the refresh run by this constructor finds them already
         * initialized.
         */
        val instance = CategoryDataManager()
    }

    init {
        refresh()
    }
    
    fun refresh() {
        try {
            val queries = DatabaseProvider.getDatabase().item_categoryQueries
            val categories = queries.getAllItemCategories().executeAsList()
            LogUtil.d("CategoryDataManager", "refresh 开始: 读取到 ${categories.size} 条记录")
            categories.take(5).forEach { cat ->
                LogUtil.d("CategoryDataManager", "  - ${cat.name}: sortOrder=${cat.sort_order}")
            }
            // The list is published before the indexes are built, so a collector can briefly see
            // new categories paired with the old index.
            categoriesState.value = categories

            val index = CategoryRepository().buildIndexes(categories)
            categoryIndexState.value = index

            LogUtil.d("CategoryDataManager", "refresh 完成: ${categories.size} categories, indexes built")
        } catch (e: Exception) {
            LogUtil.e("CategoryDataManager", "refresh 异常: ${e.message}", e)
        }
    }
    
    fun getCategoryIndex(): CategoryRepository.CategoryIndexes? {
        return categoryIndexState.value
    }
}
