/*
 * Builds the composable content for one row of the table item list. The row index picks an item
 * from lazyItems, and a TableItemCard is wired with click, delete, use and long-press handlers
 * made from the constructor's callbacks and shared state. onDelete takes a String rather than an
 * Item. usageDialogState and pendingScrollId go to the use action, and bringMap holds one
 * BringIntoViewRequester per item_id. Only a row whose item equals the first entry of items
 * registers the guide.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.tc.recordanything.ui.component.listitem

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tc.recordanything.datamodel.usecase.ItemImageDisplayMode
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.ui.component.common.guide.GuideState

import kotlinx.coroutines.CoroutineScope

import product.Item

/**
 * 表格物品列表中单个物品的内容 lambda。
 */
internal class TableItemListItemContent(
    private val lazyItems: List<Item>,
    private val items: List<Item>,
    private val usageStatistics: Map<String, Pair<Int, Int>>,
    private val categoryIndexes: CategoryRepository.CategoryIndexes,
    private val onClick: (Item) -> Unit,
    private val onDelete: (String) -> Unit,
    private val isDishTab: Boolean,
    private val onAddDish: ((Item) -> Unit)?,
    private val repository: ItemRepository,
    private val coroutineScope: CoroutineScope,
    private val onItemUpdated: (Item) -> Unit,
    private val onDiscard: (Item) -> Unit,
    private val bringMap: MutableMap<String, BringIntoViewRequester>,
    private val guideState: GuideState,
    private val imageDisplayMode: ItemImageDisplayMode,
    private val usageDialogState: MutableState<UsageDialogState>,
    private val pendingScrollId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be in range for lazyItems, or the access throws IndexOutOfBoundsException.
        val item = lazyItems[index]
        // The index is found by equality in the full list, so an item absent from items gives -1
        // and no guide, and every row equal to items[0] gets 0. For example, with items [A, B] and
        // lazyItems [B, A], only the row at index 1 registers.
        val registerIndex = items.indexOf(item)
        // Missing usageStatistics entries show (0 to 0). When onAddDish is null, the dish lambda
        // passed to the use action does nothing. getOrPut creates a requester on an item_id's
        // first composition and reuses it afterwards.
        TableItemCard(
            item = item,
            usageCount = usageStatistics[item.item_id] ?: (0 to 0),
            categoryIndexes = categoryIndexes,
            onItemClick = ItemInvokeAction(onClick, item),
            onDelete = ItemIdInvokeAction(onDelete, item),
            onUseClick = TableItemClickAction(
                selectDirectly = isDishTab,
                onClick = { onAddDish?.invoke(it) },
                item = item,
                repository = repository,
                scope = coroutineScope,
                dialogState = usageDialogState,
                onItemSelected = onItemUpdated,
                selectedText = pendingScrollId
            ),
            onLongClick = TableItemClickUnlessFlagged(
                flagged = isDishTab,
                onClick = onDiscard,
                item = item
            ),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).bringIntoViewRequester(bringMap.getOrPut(item.item_id) { BringIntoViewRequester() }),
            guideState = guideState,
            registerGuide = registerIndex == 0,
            isDishTab = isDishTab,
            onAddDish = onAddDish,
            imageDisplayMode = imageDisplayMode
        )
    }
}
