/*
 * Relays each ExpiryInputUnit selected in the UI to onExpiryUnitChange on the view model and keeps
 * no state of its own.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.util.ExpiryInputUnit

private class ExpiryInputUnitChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (ExpiryInputUnit) -> Unit {
    override fun invoke(unit: ExpiryInputUnit) {
        viewModel.onExpiryUnitChange(unit)
    }
}
