/*
 * Looks up the item behind a usage record by its item_id and stores it in itemForDialog when the
 * view model's callback delivers a non-null item.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel
import kotlinx.coroutines.CoroutineScope
import product.Item
import product.UsageRecord

/**
 * Loader for getting item for dialog
 */
private class ItemForDialogLoader(
    private val viewModel: UsageCalendarViewModel,
    private val record: UsageRecord,
    private val itemForDialog: MutableState<Item?>
) {
    suspend fun invoke(scope: CoroutineScope) {
        // A null item leaves itemForDialog untouched, so any earlier value stays in place.
        viewModel.getItemById(record.item_id) { item ->
            item?.let { updateItemForDialog(itemForDialog, it) }
        }
    }

    companion object {
        /**
         * Assigning the state value is the only write this loader makes.
         */
        fun updateItemForDialog(itemForDialog: MutableState<Item?>, item: Item) {
            itemForDialog.value = item
        }
    }
}
