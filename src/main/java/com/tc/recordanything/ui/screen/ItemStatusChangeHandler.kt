/*
 * Adapts ItemListViewModel.onItemStatusChange into a (Int?) -> Unit value, passing each status on
 * unchanged, null included.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel

/**
 * 物品状态改变处理器
 */

class ItemStatusChangeHandler(
    private val viewModel: ItemListViewModel
) : (Int?) -> Unit {
    override fun invoke(status: Int?) { handleItemStatusChange(status) }

    private fun handleItemStatusChange(status: Int?) { viewModel.onItemStatusChange(status) }
}
