/*
 * Acts as a (from, to) reorder callback by passing both positions unchanged to the view model's
 * attribute move.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

internal class TabReorderHandler(
    private val viewModel: ItemDetailViewModel
) : (Int, Int) -> Unit {

    override fun invoke(from: Int, to: Int) {
        handleReorder(from, to)
    }

    private fun handleReorder(from: Int, to: Int) {
        viewModel.moveAttribute(from, to)
    }
}
