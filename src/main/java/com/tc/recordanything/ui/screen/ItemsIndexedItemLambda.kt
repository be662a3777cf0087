/*
 * Draws one row of a reorderable lazy attribute list. It looks up the attribute at index, wraps it
 * in a ReorderableItem keyed by attribute_id, and passes the drag flag, UI state, view model,
 * attribute and both callbacks to ReorderableTabItem.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import product.ItemAttribute
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Renders one reorderable attribute row of a lazy list, keyed by its attribute_id.
 * (Was the decompiled itemsIndexed content-lambda class ItemsIndexedItemLambda.)
 */
@Composable
internal fun LazyItemScope.renderAttributeItem(
    items: List<ItemAttribute>,
    reorderableState: ReorderableLazyListState,
    uiState: ItemDetailViewModel.ItemDetailState,
    viewModel: ItemDetailViewModel,
    onValueChanged: (String, String) -> Unit,
    onDelete: (String) -> Unit,
    index: Int,
) {
    // index must lie within items; an out-of-range value throws before anything is drawn.
    val attribute: ItemAttribute = items[index]
    // This key has to match the key the enclosing lazy list gives the row, or the reorder state
    // cannot follow the dragged item.
    ReorderableItem(reorderableState, key = attribute.attribute_id) { isDragging ->
        ReorderableTabItem(
            this@renderAttributeItem,
            isDragging,
            uiState,
            viewModel,
            attribute,
            onValueChanged,
            onDelete
        )
    }
}
