/*
 * Function object that takes an ExpiryInputMode and forwards it to changeExpiryInputMode on the
 * view model fixed at construction.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class ExpiryModeChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (ExpiryInputMode) -> Unit {
    override fun invoke(mode: ExpiryInputMode) {
        viewModel.changeExpiryInputMode(mode)
    }
}
