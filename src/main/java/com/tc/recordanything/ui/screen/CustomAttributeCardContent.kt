/*
 * Renders one custom attribute card and wires its callbacks from the shared handler factories.
 * Value changes and clicks are bound to this attribute's id, edits go straight to the view model,
 * and the remind action only writes a log entry.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.Composable
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.ui.component.itemdetail.CustomAttributeCard
import product.AttributeTemplate
import product.ItemAttribute

/**
 * 自定义属性卡片
 */
@Composable
internal fun createCustomAttributeCard(
    attr: ItemAttribute,
    template: AttributeTemplate?,
    state: ItemDetailViewModel.ItemDetailState,
    onAttributeValueChange: (String, String) -> Unit,
    viewModel: ItemDetailViewModel,
    onAttributeClick: (String) -> Unit
) {
        // Edit mode is read from the shared screen state rather than kept per card.
        CustomAttributeCard(
            attribute = attr,
            template = template,
            isEditMode = state.isEditing,
            onValueChange = attr.createValueChangeHandler(onAttributeValueChange),
            onEditCompleted = createEditCompletedHandler(viewModel),
            onRemindClick = createRemindClickHandler(),
            onAttributeClick = attr.createAttributeClickHandler(onAttributeClick)
        )
}
