/*
 * Renders the item row at one index by collecting shared callbacks and state into
 * ExhibitionItemGridRow. On each call it takes items[index] and builds an
 * id-to-BringIntoViewRequester lookup over bringMap. It routes card drawing through
 * ItemCardWrapper and builds a UsageHandler as the use action. bringMap, usageDialogState and
 * pendingScrollId are shared mutable state that these helpers write and other code can observe.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.tc.recordanything.ui.component.listitem

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import product.Item
import kotlinx.coroutines.CoroutineScope

/**
 * 列表中每一行的Composable内容
 * 渲染一行物品
 */
class ExhibitionItemsDefault4(
    private val items: List<List<Item>>,
    private val onClick: (Item) -> Unit,
    private val repository: ItemRepository,
    private val scope: CoroutineScope,
    private val onItemUpdated: (Item) -> Unit,
    private val onDiscard: (Item) -> Unit,
    private val usageStatistics: Map<String, Pair<Int, Int>>,
    private val isDishTab: Boolean,
    private val onAddDish: (Item) -> Unit,
    private val bringMap: SnapshotStateMap<String, BringIntoViewRequester>,
    private val itemCard: @Composable (Item, (() -> Unit), (() -> Unit), (() -> Unit), Modifier, Pair<*, *>, Boolean, () -> Unit) -> Unit,
    private val usageDialogState: MutableState<UsageDialogState>,
    private val pendingScrollId: MutableState<String?>
) {
    
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val rowItems = items[index]
        
        // 提取BringIntoViewRequester查找器
        val findBringRequester = remember { BringIntoViewRequesterFn(bringMap) }
        
        // 包装物品卡片的渲染
        val itemCardWrapper = ItemCardWrapper(itemCard)
        // Gives the wrapper's method the same function type as itemCard, so the row receives a
        // lambda that forwards all eight arguments unchanged.
        val itemCardContent: @Composable (Item, (() -> Unit), (() -> Unit), (() -> Unit), Modifier, Pair<*, *>, Boolean, () -> Unit) -> Unit =
            { item, onItemClick, onUse, onItemDiscard, modifier, itemUsageStats, isDetailsVisible, addDish ->
                itemCardWrapper.renderItemCard(
                    item,
                    onItemClick,
                    onUse,
                    onItemDiscard,
                    modifier,
                    itemUsageStats,
                    isDetailsVisible,
                    addDish
                )
            }
        
        // 提取使用处理器
        val handleItemUse = remember(repository, scope, onItemUpdated) {
            // This handler is kept across recompositions and rebuilt only when repository, scope
            // or onItemUpdated changes. The dialog and scroll state objects come from the call
            // that built it.
            UsageHandler(repository, scope, usageDialogState, onItemUpdated, pendingScrollId)
        }
        
        // 使用封装后的组件渲染一行物品
        ExhibitionItemGridRow(
            items = rowItems,
            bringIntoViewRequesterFor = findBringRequester,
            itemCard = itemCardContent,
            onClick = onClick,
            onUse = handleItemUse,
            onDiscard = onDiscard,
            usageStatistics = usageStatistics,
            isDishMode = isDishTab,
            onAddDish = onAddDish,
        )
    }
}
