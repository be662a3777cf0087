/*
 * Wraps selectDate as a one-argument function value, passing each chosen LocalDate to the view
 * model unchanged.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.presenter.viewmodel.ExpiryCalendarViewModel
import kotlinx.datetime.LocalDate

class OnDateSelectedFunction(private val viewModel: ExpiryCalendarViewModel) :
    Function1<LocalDate, Unit> {
    override fun invoke(p1: LocalDate) {
        viewModel.selectDate(p1)
    }
}
