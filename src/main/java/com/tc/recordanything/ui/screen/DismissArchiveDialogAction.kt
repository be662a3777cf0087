/*
 * No-argument callback that wraps viewModel.dismissArchiveDialog so it fits a () -> Unit slot.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel

private class DismissArchiveDialogAction(
    val viewModel: ItemDetailViewModel,
    ) : Function0<Unit> {
    override operator fun invoke() = viewModel.dismissArchiveDialog()
}
