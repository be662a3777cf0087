/*
 * Takes an Int quantity and widens it to Long before calling updateQuantity, so 3 becomes 3L.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class QuantityChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (Int) -> Unit {
    override fun invoke(quantity: Int) {
        viewModel.updateQuantity(quantity.toLong())
    }
}
