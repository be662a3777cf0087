/*
 * Gives updateItem a lambda that copies the item with only quantity_unit replaced, and a null unit
 * is stored as null.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class QuantityUnitChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (String?) -> Unit {
    override fun invoke(unit: String?) {
        viewModel.updateItem { it.copy(quantity_unit = unit) }
    }
}
