/*
 * Draws one row of the category tree list for a given index, either as a hidden placeholder for
 * the category being dragged or as a normal interactive row. Only the drag key in draggingItemId
 * is read fresh on each call; the flags and selection set are fixed when the renderer is built.
 * Rows nested under the dragged category get a reduced-alpha layer, and rows outside the dragged
 * row's parent are flagged dimmed. Per-row callbacks are remembered, keyed on the outer callback
 * and the item, so they are rebuilt only when either changes.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

class ItemContentRenderer(
    private val items: List<ManagementTreeItemViewData>,
    private val isDragging: Boolean,
    private val isBatchDeleteMode: Boolean,
    private val draggingParentId: String?,
    private val selectedIds: Set<String>,
    private val onToggleExpand: (String) -> Unit,
    private val onItemClick: (ManagementTreeItemViewData) -> Unit,
    private val onRowAction: ((CategoryAction, ManagementTreeItemViewData) -> Unit)?,
    private val draggingItemId: State<String?>?
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, global: Int) {
        // global indexes the whole items list, and an index outside it throws.
        val item = items[global]
        if (isDragging && item.categoryId == draggingItemId?.value) {
            // The row being dragged keeps its place in the list but is drawn invisible and inert.
            CategoryRowCard(
                item = item,
                isDragging = false,
                isDimmed = false,
                isOrganizing = isBatchDeleteMode,
                isSelected = false,
                onToggleExpand = NoOpResetAction,
                onClick = NoOpDismissAction,
                onAction = NoOpCategoryActionHandler,
                modifier = Modifier.graphicsLayer(FadeOutGraphicsLayer)
            )
        } else {
            val dragKey = draggingItemId?.value
            // Does not depend on isDragging, so a non-null drag key alone dims descendants. For
            // example, with dragged id "a" and ancestors [root, a], the row gets the alpha layer.
            val parentDragged = dragKey != null && item.ancestorIds.contains(dragKey)
            // Rows whose parent differs from the dragged row's parent, meaning rows at other
            // levels, are marked dimmed. When draggingParentId is null, no row is dimmed.
            val dimmed = isDragging && draggingParentId != null && item.parentId != draggingParentId
            val rowModifier = if (parentDragged) Modifier.graphicsLayer(DimmedGraphicsLayer) else Modifier
            val selected = selectedIds.contains(item.categoryId)
            val toggleExpand = remember(onToggleExpand, item) { { onToggleExpand(item.categoryId) } }
            val onClick = remember(onItemClick, item) { { onItemClick(item) } }
            // When onRowAction is null, the remembered handler does nothing.
            val rowAction = remember<(CategoryAction) -> Unit>(onRowAction, item) { { action: CategoryAction -> onRowAction?.invoke(action, item) } }
            CategoryRowCard(
                item = item,
                isDragging = false,
                isDimmed = dimmed,
                isOrganizing = isBatchDeleteMode,
                isSelected = selected,
                onToggleExpand = toggleExpand,
                onClick = onClick,
                onAction = rowAction,
                modifier = rowModifier
            )
        }
    }
}
