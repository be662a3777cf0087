/*
 * Passes a chosen item status, possibly null, straight to the view model's selectItemStatus as a
 * function callback.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

/**
 * Handler for item status change
 */
private class UsageItemStatusChangeHandler(
    private val viewModel: UsageCalendarViewModel
) : (Int?) -> Unit {
    override fun invoke(status: Int?) {
        viewModel.selectItemStatus(status)
    }
}
