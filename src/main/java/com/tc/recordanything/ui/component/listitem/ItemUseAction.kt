/*
 * Records a use of one item when called as a no-argument lambda. Quantity-type items open the
 * usage dialog, and all others are recorded through UsageEventHelper.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.runtime.MutableState

import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.util.UsageEventHelper
import com.tc.recordanything.util.log.LogUtil

import kotlinx.coroutines.CoroutineScope

import product.Item

/**
 * 物品列表项使用 lambda。
 *
 * 按物品的使用记录类型，或在 [usageDialogState] 中打开使用对话框，
 * 或直接记录一次使用，成功后回调 [onItemUsed] 并记下待滚动的物品 ID。
 */
internal class ItemUseAction(
    private val item: Item,
    private val repository: ItemRepository,
    private val scope: CoroutineScope,
    private val usageDialogState: MutableState<UsageDialogState>,
    private val onItemUsed: (Item) -> Unit,
    private val pendingScrollId: MutableState<String?>
) : () -> Unit {
    fun useItem() {
        // Quantity-type uses are entered in the dialog, so the state is set to shown with this
        // item and nothing is recorded here.
        if (UsageEventHelper.isQuantityType(item.use_record_type)) {
            usageDialogState.value = UsageDialogState(true, item)
            return
        }

        // On success, the updated item goes to onItemUsed and its id becomes pendingScrollId. On
        // error, only a log line is written and pendingScrollId stays as it was.
        UsageEventHelper.handleItemUsage(item, repository, scope,
            onUpdateItem = { updatedItem ->
                onItemUsed(updatedItem)
                pendingScrollId.value = updatedItem.item_id
                LogUtil.info("CompactItemList", "按次使用成功: ${item.name}")
            },
            onError = { error ->
                LogUtil.error("CompactItemList", "使用失败: $error")
            }
        )
    }

    override fun invoke() {
        useItem()
    }
}
