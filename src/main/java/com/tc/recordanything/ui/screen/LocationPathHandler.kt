/*
 * Hands a location path list to the view model's updateLocationPath, unchanged and with no check
 * for emptiness.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class LocationPathHandler(
    private val viewModel: ItemDetailViewModel,
) : (List<String>) -> Unit {
    override fun invoke(locationPath: List<String>) {
        viewModel.updateLocationPath(locationPath)
    }
}
