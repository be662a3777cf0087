/*
 * Adapts ItemListViewModel.onExpireStatusChange into a (Int?) -> Unit value, passing each status
 * on unchanged, null included.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel

/**
 * 过期状态改变处理器
 */

class ExpireStatusChangeHandler(
    private val viewModel: ItemListViewModel
) : (Int?) -> Unit {
    override fun invoke(status: Int?) { handleExpireStatusChange(status) }

    private fun handleExpireStatusChange(status: Int?) { viewModel.onExpireStatusChange(status) }
}
