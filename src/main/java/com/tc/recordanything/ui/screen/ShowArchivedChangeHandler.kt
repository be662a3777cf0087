/*
 * Adapts the show-archived toggle into a function value: each Boolean goes straight to the view
 * model's setShowArchived.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

/**
 * Handler for archived visibility change
 */
private class ShowArchivedChangeHandler(
    private val viewModel: UsageCalendarViewModel
) : (Boolean) -> Unit {
    override fun invoke(showArchived: Boolean) {
        viewModel.setShowArchived(showArchived)
    }
}
