package com.tc.recordanything.ui.screen

import androidx.compose.runtime.w4_2
import com.tc.recordanything.presenter.viewmodel.ItemListViewModel

/**
 * Passes category indexes to the view model only when the delegate unwraps to a non-null value.
 * Otherwise the existing selection is left untouched.
 */
suspend fun applyCategoryIndexes(
    categoryIndexesDelegate: w4_2<*>,
    vm: ItemListViewModel
) {
    val categoryIndexes = ItemListScreen.unwrapCategoryState(categoryIndexesDelegate)
    if (categoryIndexes != null) {
        vm.setCategoryIndexes(categoryIndexes)
    }
}
