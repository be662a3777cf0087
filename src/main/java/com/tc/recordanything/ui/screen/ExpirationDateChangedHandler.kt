/*
 * Forwards a nullable Long expiration date to setExpirationDate without conversion, so null
 * reaches the view model.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class ExpirationDateChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (Long?) -> Unit {
    override fun invoke(date: Long?) {
        viewModel.setExpirationDate(date)
    }
}
