/*
 * Forwards a nullable usage unit string to setUsageUnit on the view model, passing null through
 * unchanged.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class UsageUnitChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (String?) -> Unit {
    override fun invoke(unit: String?) {
        viewModel.setUsageUnit(unit)
    }
}
