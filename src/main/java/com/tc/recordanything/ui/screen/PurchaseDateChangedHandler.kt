/*
 * Passes a nullable purchase date Long straight to setPurchaseDate, and a null argument is
 * forwarded as null.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class PurchaseDateChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (Long?) -> Unit {
    override fun invoke(date: Long?) {
        viewModel.setPurchaseDate(date)
    }
}
