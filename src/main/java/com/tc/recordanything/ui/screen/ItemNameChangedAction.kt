/*
 * Name edit callback that passes each new name string straight to viewModel.updateName, so it fits
 * a (String) -> Unit slot.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class ItemNameChangedAction(
    val viewModel: ItemDetailViewModel,
    ) : Function1<String, Unit> {
    override operator fun invoke(name: String) = viewModel.updateName(name)
}
