/*
 * Wraps the view model's clear-selected-date call as a no-argument function value for callers that
 * expect one.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.presenter.viewmodel.ExpiryCalendarViewModel

class ClearSelectedDateFunction(private val viewModel: ExpiryCalendarViewModel) :
    Function0<Unit> {
    override fun invoke() {
        viewModel.clearSelectedDate()
    }

}
