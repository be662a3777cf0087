/*
 * Function object that takes an attribute name and hands it straight to the view model's
 * removeAttribute.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class CustomAttributeDeleteHandler(
    private val viewModel: ItemDetailViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.removeAttribute(name)
    }
}
