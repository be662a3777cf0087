/*
 * Adapts a one-argument function type so a category path list passes unchanged to the view model's
 * updateCategoryPath.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class CategoryPathHandler(
    private val viewModel: ItemDetailViewModel,
) : (List<String>) -> Unit {
    override fun invoke(categoryPath: List<String>) {
        viewModel.updateCategoryPath(categoryPath)
    }
}
