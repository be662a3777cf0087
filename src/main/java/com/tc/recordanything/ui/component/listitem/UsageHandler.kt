/*
 * Decides what using an item does. If UsageEventHelper treats the item's use_record_type as a
 * quantity type, it opens the usage dialog by writing usageDialogState. Otherwise it records one
 * use through UsageEventHelper with the repository and scope, passing UsageSuccessCallback as the
 * update callback and UsageErrorLogger as the error callback.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.util.UsageEventHelper
import kotlinx.coroutines.CoroutineScope
import product.Item

/**
 * 使用处理器
 * 封装物品使用的处理逻辑
 */
class UsageHandler(
    private val repository: ItemRepository,
    private val scope: CoroutineScope,
    private val usageDialogState: MutableState<UsageDialogState>,
    private val onItemUpdated: (Item) -> Unit,
    private val pendingScrollId: MutableState<String?>
) : (Item) -> Unit {
    
    fun handleItemUse(item: Item) {
        // 根据 use_record_type 判断是否需要弹窗
        if (UsageEventHelper.isQuantityType(item.use_record_type)) {
            // 显示使用弹窗
            usageDialogState.value = UsageDialogState(true, item)
        } else {
            // 直接记录一次使用
            UsageEventHelper.handleItemUsage(
                item = item,
                repository = repository,
                scope = scope,
                onUpdateItem = UsageSuccessCallback(onItemUpdated, item, pendingScrollId),
                onError = UsageErrorLogger
            )
        }
    }
    
    /**
     * Lets the handler be passed as the (Item) -> Unit onUse callback.
     */
    override fun invoke(p1: Item) {
        handleItemUse(p1)
    }
}
