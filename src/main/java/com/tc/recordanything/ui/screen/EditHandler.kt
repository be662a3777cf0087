/*
 * No-argument callback that switches the detail view model into edit mode by calling
 * enterEditMode.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class EditHandler(
    private val viewModel: ItemDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.enterEditMode()
    }
}
