/*
 * Forwards a Double price to updatePrice; no rounding, range or NaN check is applied here.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class PriceChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (Double) -> Unit {
    override fun invoke(price: Double) {
        viewModel.updatePrice(price)
    }
}
