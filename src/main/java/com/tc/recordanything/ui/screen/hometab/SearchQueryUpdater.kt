/*
 * Acts as a function value that passes each query string, unchanged, to the view model's
 * updateSearchQuery.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.presenter.viewmodel.ExpiryCalendarViewModel

class SearchQueryUpdater(private val viewModel: ExpiryCalendarViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.updateSearchQuery(p1)
    }
}
