/*
 * Replaces only unit_conversion_rate through updateItem's copy lambda, and the Double rate is
 * stored without any check here.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class UnitConversionRateChangedHandler(
    private val viewModel: ItemDetailViewModel,
) : (Double) -> Unit {
    override fun invoke(rate: Double) {
        viewModel.updateItem { it.copy(unit_conversion_rate = rate) }
    }
}
