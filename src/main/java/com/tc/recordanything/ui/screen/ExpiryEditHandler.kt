/*
 * No-argument callback that, like EditHandler, calls enterEditMode on the view model and does
 * nothing else.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class ExpiryEditHandler(
    private val viewModel: ItemDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.enterEditMode()
    }
}
