/*
 * Passes a nullable production date as a Long straight to setProductionDate, so a null date
 * reaches the view model as null.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class ProductionDateChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (Long?) -> Unit {
    override fun invoke(date: Long?) {
        viewModel.setProductionDate(date)
    }
}
