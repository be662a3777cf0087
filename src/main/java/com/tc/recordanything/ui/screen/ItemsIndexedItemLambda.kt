package com.tc.recordanything.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import product.ItemAttribute
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Renders one reorderable attribute row of a lazy list, keyed by its attribute_id.
 */
internal class ItemsIndexedItemLambda(
    val items: List<ItemAttribute>,
    val reorderableState: ReorderableLazyListState,
    val uiState: ItemDetailViewModel.ItemDetailState,
    val viewModel: ItemDetailViewModel,
    val onValueChanged: (Long, Any?) -> Unit,
    val onDelete: (Long) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        // When the caller left the scope bits unset, they are filled from whether the composer
        // sees the scope as changed.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // Same for the index bits: 32 marks a changed index, 16 an unchanged one.
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skipping is allowed only when both scope and index are known unchanged; otherwise the
        // row is recomposed.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            val attribute: ItemAttribute = items[index]
            composer.startReplaceGroup(-1118090995)
            // The attribute_id is the drag key, so two attributes sharing an id would collide
            // while reordering.
            val key = attribute.attribute_id
            // Modifier, enabled and animateItemModifier keep their defaults (mask 28)
            ReorderableItem(
                    scope,
                    reorderableState,
                    key,
                    null,
                    false,
                    null,
                    rememberComposableLambda(972400693, true, { isDragging: Boolean ->
                        ReorderableTabItem(
                            scope,
                            isDragging,
                            uiState,
                            viewModel,
                            attribute,
                            onValueChanged,
                            onDelete
                        )
                    }, composer, 54),
                    composer,
                    (dirty and 14) or 0x180000,
                    28
                )
            composer.endReplaceGroup()
        } else {
            // Nothing changed, so the previously composed row is reused as is.
            composer.skipToGroupEnd()
        }
    }
}
