/*
 * Two-argument function object that passes an attribute name and its new value, in that order, to
 * updateAttributeValue.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class CustomAttributeValueHandler(
    private val viewModel: ItemDetailViewModel,
) : (String, String) -> Unit {
    override fun invoke(name: String, value: String) {
        viewModel.updateAttributeValue(name, value)
    }
}
