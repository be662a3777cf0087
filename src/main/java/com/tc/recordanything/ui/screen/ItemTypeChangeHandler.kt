/*
 * Callable wrapper that passes a selected item type id straight to the view model's
 * selectItemType.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

internal class ItemTypeChangeHandler(
    private val viewModel: UsageCalendarViewModel
) {
    operator fun invoke(itemTypeId: Long) {
        viewModel.selectItemType(itemTypeId)
    }
}
