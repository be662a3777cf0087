/*
 * Barcode edit callback that stores the new value, null included, in the view model's item.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class BarcodeChangedAction(
    val viewModel: ItemDetailViewModel,
    ) : Function1<String?, Unit> {
    override operator fun invoke(it: String?) {
        // Kept in a local because the inner lambda's it refers to the item, not the barcode.
        val barcode = it
        viewModel.updateItem { it.copy(barcode = barcode) }
    }
}
