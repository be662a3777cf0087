package com.tc.recordanything.ui.screen

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

import com.tc.recordanything.ui.component.itemdetail.SelectableCard

import product.AttributeTemplate
import product.ItemAttribute

import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Content for one reorderable list row; isDragging is true while this row is being dragged. The
 * whole row is its drag handle: a long press starts the drag.
 * (Was the decompiled content-lambda class ReorderableTabItem.)
 */
@Composable
internal fun ReorderableCollectionItemScope.ReorderableTabItem(
    scope: LazyItemScope,
    isDragging: Boolean,
    state: ItemDetailViewModel.ItemDetailState,
    model: ItemDetailViewModel,
    attribute: ItemAttribute,
    onChange: (String, String) -> Unit,
    onSelect: (String) -> Unit
) {
    run {
        // The animated elevation is computed but not applied
        animateDpAsState(if (isDragging) 8.dp else 2.dp)
        // Slightly enlarge the card while it is being dragged
        val scale by animateFloatAsState(if (isDragging) 1.02f else 1.0f)
        // animateItem exists only on LazyItemScope, so the modifier chain is built inside the
        // captured list item scope.
        val itemModifier = with(scope) {
            Modifier
                .fillMaxWidth()
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                }
                .animateItem()
                .longPressDraggableHandle()
        }
        Box(
            modifier = itemModifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Throws NoSuchElementException when no template matches the attribute's template id,
            // so every attribute must reference a loaded template.
            val template: AttributeTemplate =
                state.allAttributeTemplates.first { it.template_id == attribute.attribute_template_id }

            // Any selection change toggles edit mode instead of selecting this card, and the card
            // shows selection only while state.isEditing is true.
            SelectableCard(
                isSelectMode = state.isEditing,
                onSelectedChange = { model.enterEditMode() }
            ){
                createCustomAttributeCard(
                    attr = attribute,
                    template = template,
                    state = state,
                    onAttributeValueChange = onChange,
                    viewModel = model,
                    onAttributeClick = onSelect
                )
            }
        }
    }
}
