/*
 * Wraps the view model's clearError as a no-argument function value; invoking it and calling
 * clearError directly do the same thing.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

/**
 * Handler for clearing errors
 */
private class ClearErrorHandler(
    private val viewModel: UsageCalendarViewModel
) : () -> Unit {
    override fun invoke() {
        clearError()
    }

    fun clearError() {
        viewModel.clearError()
    }
}
