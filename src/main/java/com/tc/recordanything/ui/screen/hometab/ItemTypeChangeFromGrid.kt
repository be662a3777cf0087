/*
 * Same body as itemTypeChange: the state's value is read on each call and sent to
 * onItemTypeChange.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.runtime.State
import com.tc.recordanything.presenter.viewmodel.ExpiryCalendarViewModel

fun itemTypeChangeFromGrid(viewModel: ExpiryCalendarViewModel, selectedItemType: State<Long>) {
    viewModel.onItemTypeChange(selectedItemType.value)
}
