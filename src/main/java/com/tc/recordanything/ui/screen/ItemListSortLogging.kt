/*
 * Writes one debug line with the list filters' current sort and ascending flag plus the selected
 * item type, reading each State's value once at call time.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.State
import com.tc.recordanything.datamodel.usecase.ItemListUiState
import com.tc.recordanything.util.log.LogUtil

/**
 * 辅助函数：记录当前排序值和相关信息（用于调试）
 */
fun logItemListSort(state: State<ItemListUiState>, selectedItemType: State<Long>) {
    val sort = state.value.filters.sort
    val itemType = selectedItemType.value
    val orderAsc = state.value.filters.orderAsc
    
    LogUtil.logger.debug("ItemListScreen", "当前排序: $sort, 物品类型: $itemType, 升序: $orderAsc")
}
