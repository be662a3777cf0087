/*
 * Forwards a chosen year and month unchanged to the view model's setYearMonth, with no range check
 * here.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

internal class ChangeMonthHandler(
    private val viewModel: UsageCalendarViewModel
) {
    fun changeMonth(year: Int, month: Int) {
        viewModel.setYearMonth(year, month)
    }
}
