/*
 * Sends a path list to the view model's general updatePath rather than to the category or location
 * updaters.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class StoragePathHandler(
    private val viewModel: ItemDetailViewModel,
) : (List<String>) -> Unit {
    override fun invoke(path: List<String>) {
        viewModel.updatePath(path)
    }
}
