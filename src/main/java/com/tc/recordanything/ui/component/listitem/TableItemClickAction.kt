/*
 * Handles a tap on a table-list item as a no-argument callback. With selectDirectly it only calls
 * onClick. Otherwise, quantity-type items just open the usage dialog through dialogState, and the
 * rest go to UsageEventHelper.handleItemUsage, which selects the updated item on success and logs
 * errors under the TableItemList tag.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.util.UsageEventHelper
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import product.Item

// 统一点击入口
class TableItemClickAction(
    private val selectDirectly: Boolean,
    private val onClick: (Item) -> Unit,
    private val item: Item,
    private val repository: ItemRepository,
    private val scope: CoroutineScope,
    private val dialogState: MutableState<UsageDialogState>,
    private val onItemSelected: (Item) -> Unit,
    private val selectedText: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The early return matters here: without it, a direct selection would also trigger the
        // dialog or usage path.
        if (selectDirectly) {
            onClick(item)
            return
        }
        
        // 检查 use_record_type，需要时弹出使用对话框
        if (UsageEventHelper.isQuantityType(item.use_record_type)) {
            dialogState.value = UsageDialogState(true, item)
        } else {
            // 处理使用事件
            UsageEventHelper.handleItemUsage(item,
                repository, scope, onUpdateItem = {
                    onItemSelected(it)
                    selectedText.value = it.item_id
                },
                onError = {
                    LogUtil.log("TableItemList", it)
                })
        }
    }
}
