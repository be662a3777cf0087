/*
 * Callable wrapper that hands each search text unchanged to the view model's updateSearchQuery.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

internal class SearchQueryHandler(
    private val viewModel: UsageCalendarViewModel
) {
    operator fun invoke(query: String) {
        viewModel.updateSearchQuery(query)
    }
}
