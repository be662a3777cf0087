/*
 * Passes the current category indexes from a Compose State on to the list view model.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.State
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemListViewModel

@Suppress("unused")
private fun LoadCategoryIndexes(categoryIndexes: State<CategoryRepository.CategoryIndexes?>, vm: ItemListViewModel) {
    val indexes = categoryIndexes.value
    // A null value, meaning nothing is loaded yet, is skipped, so the view model keeps what it
    // had.
    indexes?.let { vm.applyCategoryIndexes(it) }
}
