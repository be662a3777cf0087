/*
 * Subscribes to the category flow and keeps the given state updated with indexes; suspends for as
 * long as the flow keeps emitting.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.CategoryDataManager
import com.tc.recordanything.presenter.viewmodel.CategoryRepository

internal suspend fun collectCategoryIndexes(
    state: MutableState<Any?>,
    categoryRepo: CategoryRepository
) {
    CategoryDataManager.getCategoriesFlow().collect(
        CategoryIndexCollector(state, categoryRepo)
    )
}
