/*
 * Same shape as the plain clear-error handler: invoke delegates to clearError, which asks the view
 * model to drop its current error.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

/**
 * Alternative Handler for clearing errors
 */
private class ClearErrorHandlerAlt(
    private val viewModel: UsageCalendarViewModel
) : () -> Unit {
    override fun invoke() {
        clearError()
    }

    fun clearError() {
        viewModel.clearError()
    }
}
