package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.util.log.LogUtil

/**
 * 进入编辑模式
 */
internal fun enterEditMode(viewModel: ItemDetailViewModel): () -> Unit = {
    LogUtil.log("ItemDetailScreen", "点击自定义属性卡片，进入编辑模式")
    viewModel.enterEditMode()
}
