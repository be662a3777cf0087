/*
 * Builds the edit-completed callback for a custom attribute card. It passes the attribute id and
 * the edited name, description and unit straight to the view model.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

internal fun createEditCompletedHandler(
    viewModel: ItemDetailViewModel
): (attribute_id: String, name: String, desc: String, unit: String) -> Unit =
    { attribute_id, name, desc, unit ->
        viewModel.onEditCustomAttributeSnapshot(
            attribute_id,
            name,
            desc,
            unit
        )
    }
