/*
 * Reads the state's current item type at call time and passes it to the view model's change
 * handler.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.runtime.State
import com.tc.recordanything.presenter.viewmodel.ExpiryCalendarViewModel

fun itemTypeChange(viewModel: ExpiryCalendarViewModel, selectedItemType: State<Long>) {
    viewModel.onItemTypeChange(selectedItemType.value)
}
