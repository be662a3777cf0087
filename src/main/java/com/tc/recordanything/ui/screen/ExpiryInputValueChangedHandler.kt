/*
 * Passes the raw expiry input text to onExpiryValueChange; no parsing or trimming happens here.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class ExpiryInputValueChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onExpiryValueChange(value)
    }
}
