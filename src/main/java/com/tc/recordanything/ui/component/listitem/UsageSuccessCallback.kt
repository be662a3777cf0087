/*
 * Handles the updated item after one use is recorded. It forwards the item to onItemUpdated first,
 * then stores its item_id in pendingScrollId.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.runtime.MutableState
import com.tc.recordanything.util.log.LogUtil
import product.Item

/**
 * 使用成功回调
 * 封装使用成功后的处理逻辑
 */
class UsageSuccessCallback(
    private val onItemUpdated: (Item) -> Unit,
    private val item: Item,
    private val pendingScrollId: MutableState<String?>
) : (Item) -> Unit {
    
    fun onUsageSucceeded(updatedItem: Item) {
        // 通知更新物品
        onItemUpdated(updatedItem)
        // 设置待滚动的物品ID
        pendingScrollId.value = updatedItem.item_id
        // This logs the name of the item given at construction, not the name of updatedItem.
        LogUtil.info("ExhibitionItemList", "按次使用成功: ${item.name}")
    }
    
    override fun invoke(p1: Item) {
        onUsageSucceeded(p1)
    }
}
