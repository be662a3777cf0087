/*
 * Adapts location selection into a function value: each invoked path list goes straight to the
 * view model's selectLocation.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

/**
 * Handler for location path selection
 */
private class LocationPathSelectedHandler(
    private val viewModel: UsageCalendarViewModel
) : (List<String>) -> Unit {
    override fun invoke(newPath: List<String>) {
        viewModel.selectLocation(newPath)
    }
}
