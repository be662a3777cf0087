/*
 * Reads the current category indexes from a Compose State and passes them to the view model only
 * when they are present.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.State
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemListViewModel

suspend fun applyCategoryIndexes(
    categoryIndexesDelegate: State<CategoryRepository.CategoryIndexes?>,
    vm: ItemListViewModel
) {
    val categoryIndexes = categoryIndexesDelegate.value
    // A null value, such as before any indexes exist, leaves the view model untouched.
    if (categoryIndexes != null) {
        vm.applyCategoryIndexes(categoryIndexes)
    }
}
