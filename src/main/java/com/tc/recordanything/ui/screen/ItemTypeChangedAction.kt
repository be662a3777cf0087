/*
 * Type selection callback: it takes the chosen type id as a Long and forwards it to
 * viewModel.updateItemType through a private helper that returns Unit.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class ItemTypeChangedAction(
    val viewModel: ItemDetailViewModel,
    ) : Function1<Long, Unit> {
    private fun changeItemType(target: ItemDetailViewModel, newTypeId: Long): Unit {
        target.updateItemType(newTypeId)
        return Unit
    }

    override fun invoke(newTypeId: Long) {
        changeItemType(viewModel, newTypeId)
    }
}
