/*
 * Calls the view model's refreshData on ON_RESUME lifecycle events and ignores every other event.
 */
package com.tc.recordanything.ui.screen

import androidx.lifecycle.Lifecycle
import com.tc.recordanything.presenter.viewmodel.UsageCalendarViewModel

internal fun refreshOnResume(
    lifecycleEvent: Lifecycle.Event,
    viewModel: UsageCalendarViewModel
) {
    if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
        viewModel.refreshData()
    }
}
