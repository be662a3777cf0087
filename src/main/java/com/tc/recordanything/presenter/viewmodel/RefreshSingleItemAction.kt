/*
 * Replaces one item in the view model's list with a newer version that has the same item_id, and
 * shows a short info toast that the item was used. The list is not reloaded.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.ui.component.common.ToastState.ToastData
import com.tc.recordanything.ui.component.common.ToastState.ToastType
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.update
import product.Item

internal class RefreshSingleItemAction(
    private val updatedItem: Item,
    private val viewModel: ItemListViewModel
) {
    suspend fun run() {
        LogUtil.info("ItemListVM", "刷新单个物品: ${updatedItem.name}")

        val currentItems = viewModel._uiState.value.items
        // The new list is built from a snapshot of the current state; entries whose ids do not
        // match keep their place and identity.
        val finalList = currentItems.map { if (it.item_id == updatedItem.item_id) updatedItem else it }

        // The toast is set before the list is written, so it can appear one moment before the
        // updated item.
        viewModel._toast.value = ToastData("使用物品成功！", ToastType.INFO, 2000)

        // The update writes the list built above instead of mapping over the state it is handed.
        viewModel._uiState.update { it.copy(items = finalList) }

        LogUtil.info("ItemListVM", "单个物品刷新完成，触发重新排序")
    }
}
