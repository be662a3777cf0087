/*
 * Forwards a Long record type identifier to the view model's setRecordType without mapping or
 * validation.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class UseRecordTypeChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (Long) -> Unit {
    override fun invoke(type: Long) {
        viewModel.setRecordType(type)
    }
}
