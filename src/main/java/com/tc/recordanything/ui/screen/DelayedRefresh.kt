/*
 * Waits 50 milliseconds and then asks the view model to refresh, so it must run inside a
 * coroutine.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import kotlinx.coroutines.delay

internal suspend fun delayedRefresh(
    viewModel: ItemDetailViewModel
) {
    delay(50)
    viewModel.refresh()
}
