/*
 * Adapts the view model's category selection into a function value: each invoked path list goes
 * straight to selectCategory.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

/**
 * Handler for category path selection
 */
private class CategoryPathSelectedHandler(
    private val viewModel: UsageCalendarViewModel
) : (List<String>) -> Unit {
    override fun invoke(newPath: List<String>) {
        viewModel.selectCategory(newPath)
    }
}
