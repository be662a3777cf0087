/*
 * Turns a tap on a detailed-list item into one no-argument callback with three outcomes: pass the
 * item straight to onClick, open the usage dialog through dialogState, or hand the item to
 * UsageEventHelper.handleItemUsage, whose update callback selects the updated item and records its
 * id.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.runtime.MutableState
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.util.UsageEventHelper
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import product.Item

// 统一点击入口
class DetailedItemClickAction(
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
        // When selectDirectly is true the usage logic is skipped; the return keeps the dialog and
        // usage branches from also running.
        if (selectDirectly) {
            onClick(item)
            return
        }
        
        // 检查 use_record_type，需要时弹出使用对话框
        if (UsageEventHelper.isQuantityType(item.use_record_type)) {
            // For quantity-type items nothing is recorded here; the item is only stored in
            // dialogState with the flag set to true.
            dialogState.value = UsageDialogState(true, item)
        } else {
            // 处理使用事件
            UsageEventHelper.handleItemUsage(item,
                repository, scope, onUpdateItem = {
                    onItemSelected(it)
                    selectedText.value = it.item_id
                },
                onError = {
                    LogUtil.log("DetailedItemList", it)
                })
        }
    }
}
