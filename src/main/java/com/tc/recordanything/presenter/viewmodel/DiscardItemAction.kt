/*
 * Discards an item through the item repository and mirrors the change in the view model's item
 * list without reloading it. A toast then reports success or failure. Exceptions from the
 * repository call are caught, logged and turned into an error toast, so run never throws. The item
 * passed in must be the current version, because its copy replaces the list entry.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.ui.component.common.ToastState.ToastData
import com.tc.recordanything.ui.component.common.ToastState.ToastType
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.update
import product.Item
import com.tc.recordanything.util.DateTimeUtils

// Discard
internal class DiscardItemAction(
    private val item: Item,
    private val viewModel: ItemListViewModel
) {
    suspend fun run() {
        try {
            val currentTime = DateTimeUtils.currentTimeSeconds()
            // The local copy gets the discarded status value and the current time as updated_at,
            // so the list shows the new state at once.
            val updated = item.copy(status = -8000L, updated_at = currentTime)
            val success = viewModel.itemRepository.discardItem(item.item_id)
            
            LogUtil.info("ItemListVM", "update item status success")
            
            if (success) {
                // The copy replaces only the entry whose item_id matches; all other entries keep
                // their identity, and if no entry matches, the list is unchanged.
                viewModel._uiState.update { st ->
                    st.copy(items = st.items.map { if (it.item_id == item.item_id) updated else it })
                }
                viewModel._toast.value = ToastData(
                    message = "物品已丢弃",
                    type = ToastType.SUCCESS,
                    duration = 2000L
                )
            } else {
                viewModel._toast.value = ToastData(
                    message = "丢弃失败，请重试",
                    type = ToastType.ERROR,
                    duration = 2000L
                )
            }
        } catch (e: Exception) {
            // This catch also covers the timestamp and copy steps, so any failure before the
            // repository answers ends here as well.
            LogUtil.error("ItemListVM", "discard item error", e)
            viewModel._toast.value = ToastData(
                message = "丢弃过程中发生错误",
                type = ToastType.ERROR,
                duration = 2000L
            )
        }
    }
}
