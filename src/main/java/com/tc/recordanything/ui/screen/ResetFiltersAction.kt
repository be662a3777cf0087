/*
 * Wraps ItemListViewModel.resetFilters as a () -> Unit value so it can be passed as a callback.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel

/**
 * 重置筛选条件操作
 */
internal class ResetFiltersAction(
    private val viewModel: ItemListViewModel
) : () -> Unit {
    override fun invoke() { viewModel.resetFilters() }
}
