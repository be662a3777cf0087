/*
 * Deletes one item from the database by its id, then reloads the view model's list. Any exception
 * is caught and logged, so callers never see a failure.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.util.log.LogUtil
import database.DatabaseProvider

// Delete
internal class DeleteItemAction(
    private val itemId: String,
    private val viewModel: ItemListViewModel
) {
    suspend fun run() {
        try {
            DatabaseProvider.getDatabase().itemQueries.deleteItem(itemId)
            // The reload runs only after the delete returns; if the delete throws, the list is
            // left unchanged.
            viewModel.refreshOnResume()
        } catch (e: Exception) {
            LogUtil.error("ItemListVM", "delete error", e)
        }
    }
}
