/*
 * No-argument callback that wraps viewModel.hideDeleteDialog so it fits a () -> Unit slot.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class HideDeleteDialogAction(
    val viewModel: ItemDetailViewModel,
    ) : Function0<Unit> {
    override operator fun invoke() = viewModel.hideDeleteDialog()
}
