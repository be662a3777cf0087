/*
 * Adapts storage selection into a function value: each invoked path list goes straight to the view
 * model's selectStorage.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

/**
 * Handler for storage path selection
 */
private class StoragePathSelectedHandler(
    private val viewModel: UsageCalendarViewModel
) : (List<String>) -> Unit {
    override fun invoke(newPath: List<String>) {
        viewModel.selectStorage(newPath)
    }
}
